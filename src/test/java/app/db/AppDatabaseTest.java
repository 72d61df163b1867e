package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.db.model.HistoryRow;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Phrase;

/** The readers and deletes of language.db that the history, favourites and phrasebook history lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void open() {
        db = new AppDatabase(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        AppDatabase.db.close();
        AppDatabase.db = null;
    }

    private void addRowToEachTable(String text) {
        db.insertResult(11, 12, "English", "Spanish", text, text + "-es", "en", "es", "", "d", "en-US", "es-ES");
        db.insertFavourite(11, 12, "English", "Spanish", text, text + "-es", "en", "es", "", "d", "en-US", "es-ES");
        db.insertPhraseCheck(11, 12, "English", "Spanish", text, text + "-es", "en", "es", "", "d", "en-US", "es-ES");
        db.insertSpellCheck(11, 12, "English", "Spanish", text, text + "-es", "en", "es", "", "d", "en-US", "es-ES");
    }

    @Test
    public void readersGiveTheirOwnTableNewestFirstWithEachColumnInItsField() {
        db.insertResult(11, 12, "English", "Spanish", "one", "uno", "en", "es", "", "d", "en-US", "es-ES");
        db.insertResult(11, 12, "English", "Spanish", "two", "dos", "en", "es", "", "d", "en-US", "es-ES");
        db.insertFavourite(21, 22, "English", "French", "cat", "chat", "en", "fr", "", "d", "en-GB", "fr-FR");
        db.insertPhraseCheck(31, 32, "English", "Spanish", "Hold on", "Espera", "en", "es", "", "d", "en-AU", "es-MX");

        ArrayList<HistoryRow> history = db.getHistory(false);
        assertEquals(2, history.size());
        assertEquals("two", history.get(0).fromText);
        assertEquals("dos", history.get(0).toText);
        assertEquals("one", history.get(1).fromText);
        assertEquals(history.get(0).id - 1, history.get(1).id);

        HistoryRow fav = db.getHistory(true).get(0);
        assertEquals(1, db.getHistory(true).size());
        assertEquals("cat", fav.fromText);
        assertEquals("chat", fav.toText);
        assertEquals(21, fav.fromFlagUrl);
        assertEquals(22, fav.toFlagUrl);
        assertEquals("en-GB", fav.fromLangCode);
        assertEquals("fr-FR", fav.toLangCode);

        // The fields app.history.HistoryFragment shows and speaks.
        Phrase phrase = db.getPhrasesChecks().get(0);
        assertEquals("Hold on", phrase.example);
        assertEquals("Espera", phrase.hint);
        assertEquals(31, phrase.rank);
        assertEquals(32, phrase.level);
        assertEquals("en-AU", phrase.tag);
        assertEquals("es-MX", phrase.label);
    }

    @Test
    public void emptyTablesGiveNull() {
        assertNull(db.getHistory(false));
        assertNull(db.getHistory(true));
        assertNull(db.getPhrasesChecks());
        assertNull(db.getSpellChecks());
    }

    @Test
    public void deletesRemoveTheKeyedRowOfTheirTableOnly() {
        addRowToEachTable("a");
        addRowToEachTable("b");

        db.deleteResult(db.getHistory(false).get(1).id);
        db.deleteFavourite(db.getHistory(true).get(0).id);
        db.deletePhrasesCheck(db.getPhrasesChecks().get(1).id);
        db.deleteSpellCheck(db.getSpellChecks().get(0).rank);

        assertEquals("b", db.getHistory(false).get(0).fromText);
        assertEquals(1, db.getHistory(false).size());
        assertEquals("a", db.getHistory(true).get(0).fromText);
        assertEquals(1, db.getHistory(true).size());
        assertEquals("b", db.getPhrasesChecks().get(0).example);
        assertEquals(1, db.getPhrasesChecks().size());
        assertEquals(1, db.getSpellChecks().size());

        db.clearResult();
        assertNull(db.getHistory(false));
        assertEquals(1, db.getHistory(true).size());
        db.clearFavourites();
        assertNull(db.getHistory(true));
        db.clearPhrasesCheck();
        assertNull(db.getPhrasesChecks());
        assertEquals(1, db.getSpellChecks().size());
        db.clearSpellCheck();
        assertNull(db.getSpellChecks());
    }
}
