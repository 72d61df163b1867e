/*
 * Copies the bundled phrasebook into the cache directory with MyApp's own copy method and opens it
 * with PhraseDatabase. It then checks that getIdioms returns an empty list, not null, both for
 * category "3" and for a null category.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The bundled phrasebook (assets/db/newphrases.db, copied the way MyApp copies it) where PhrasebookTest's pages don't reach. */
@RunWith(RobolectricTestRunner.class)
public class PhraseDatabaseTest {

    @Test
    public void aCategoryWithoutIdiomsGivesAnEmptyList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = context.getCacheDir() + File.separator + "phrasebook-test.db";
        // The copy goes to a test-only path, so the database file the app itself uses is not
        // touched.
        MyApp.getInstance().copyDatabaseFromAssets(context, path);
        PhraseDatabase phrases = new PhraseDatabase(context, path, null, 1);
        assertTrue(phrases.getIdioms("3").isEmpty());
        assertTrue(phrases.getIdioms(null).isEmpty());
    }
}
