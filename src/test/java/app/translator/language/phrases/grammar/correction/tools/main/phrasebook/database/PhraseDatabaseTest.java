package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.common.AppUtils;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Category;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.CategoryItem;

/** The queries of the bundled phrasebook (assets/db/newphrases.db, copied the way MyApp copies it). */
@RunWith(RobolectricTestRunner.class)
public class PhraseDatabaseTest {
    private PhraseDatabase phrases;

    @Before
    public void copyBundledPhrasebook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = context.getCacheDir() + File.separator + "phrasebook-test.db";
        MyApp.getInstance().copyDatabaseFromAssets(context, path);
        phrases = new PhraseDatabase(context, path, null, 1);
    }

    @Test
    public void categoriesComeInTableOrderWithTheIconOfTheirRowPosition() {
        ArrayList<Category> categories = phrases.getCategories();
        String[] names = {"Animals", "Colors", "Food", "Health", "Time", "Travel"};
        int[] ids = {2, 4, 7, 10, 27, 28};
        assertEquals(names.length, categories.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], categories.get(i).name);
            assertEquals(ids[i], categories.get(i).id);
            assertEquals(AppUtils.categoryIcons[i].intValue(), categories.get(i).iconRes);
        }
    }

    @Test
    public void idiomsOfOneCategoryComeSortedWithEachColumnInItsField() {
        ArrayList<CategoryItem> items = phrases.getIdioms("2");
        assertEquals(3, items.size());
        assertEquals("Hold your horses", items.get(0).title);
        assertEquals("Let the cat out of the bag", items.get(1).title);
        assertEquals("The early bird catches the worm", items.get(2).title);
        CategoryItem first = items.get(0);
        assertEquals(2, first.id);
        assertEquals(2, first.categoryId);
        assertEquals("Wait a moment; do not rush.", first.text);
        assertEquals("Hold your horses, the bus has not come yet.", first.example);
        assertEquals(0, first.favorite);

        assertTrue(phrases.getIdioms("3").isEmpty());
        assertTrue(phrases.getIdioms(null).isEmpty());
    }
}
