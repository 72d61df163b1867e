/*
 * Opens AppDatabase on the Robolectric application before each test and closes its connection
 * afterwards. Tests insert rows and read them back through the same object.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Phrase;

/** What the history, favourites and phrasebook history lists rest on in language.db, where their page tests don't reach. */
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
        // The connection is a static field shared by every AppDatabase, so it is nulled here
        // rather than left closed for the next test.
        AppDatabase.db = null;
    }

    @Test
    public void phrasebookHistoryRowsCarryTheFlagsAndSpeechCodesHistoryFragmentShowsAndSpeaks() {
        // The first two ints are the from and to flags and the last two strings are the speech
        // codes, as the asserts below read them back.
        db.insertPhraseCheck(31, 32, "English", "Spanish", "Hold on", "Espera", "en", "es", "", "d", "en-AU", "es-MX");
        Phrase phrase = db.getPhrasesChecks().get(0);
        assertEquals("Hold on", phrase.fromText);
        assertEquals("Espera", phrase.toText);
        assertEquals(31, phrase.fromFlag);
        assertEquals(32, phrase.toFlag);
        assertEquals("en-AU", phrase.fromSpeechCode);
        assertEquals("es-MX", phrase.toSpeechCode);
    }

    @Test
    public void clearingFavouritesLeavesTheHistory() {
        db.insertResult(11, 12, "English", "Spanish", "one", "uno", "en", "es", "", "d", "en-US", "es-ES");
        db.insertFavourite(11, 12, "English", "Spanish", "one", "uno", "en", "es", "", "d", "en-US", "es-ES");
        db.clearFavourites();
        // An empty favourites list reads back as null, not as an empty list, while the history row
        // inserted separately survives.
        assertNull(db.getHistory(true));
        assertEquals(1, db.getHistory(false).size());
    }
}
