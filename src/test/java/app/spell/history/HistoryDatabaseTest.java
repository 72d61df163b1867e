/*
 * Checks the spelling dictionary behind HistoryDatabase: corrections for a misspelt word,
 * continuations for a prefix, and the one-letter edits from WordEdits. saveEntry fills two
 * caller-owned lists, kept here as fields and read after each call. The database is opened
 * directly under the plain Application.
 */
package app.spell.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.spell.util.WordEdits;

/** The dictionary as MyApp prepares it (without MyApp, whose start does the same work on a thread of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryDatabaseTest {
    HistoryDatabase words;
    final List<String> corrections = new ArrayList<>();
    final List<String> continuations = new ArrayList<>();

    @Before
    public void open() throws Exception {
        // The instance is discarded. The constructor runs only for what construction does, and it
        // runs before the database opens.
        new WordEdits();
        words = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication());
        words.open();
    }

    @Test
    public void aSwapRanksWithOneChangeAndTheWordItselfIsNeverOffered() {
        words.saveEntry("beleive", corrections, continuations);
        // The transposition "ie"→"ei" puts "believe" first among the corrections.
        assertEquals("believe", corrections.get(0));
        words.saveEntry("The", corrections, continuations);
        // "the" is "The" in lower case, so a word is kept out of its own corrections even when
        // only its case differs.
        assertFalse(corrections.contains("the"));

        // Not a word of letters: both lists are emptied and stay empty.
        words.saveEntry("te5t", corrections, continuations);
        assertEquals(List.of(), corrections);
        assertEquals(List.of(), continuations);
    }

    @Test
    public void continuationsAreLongerKnownWordsWithThePrefixAtMostTen() {
        words.saveEntry("re", corrections, continuations);
        // A short, common prefix has more matches than MAX_ITEMS, so the list is filled exactly to
        // that cap, and every entry is longer than the prefix.
        assertEquals(HistoryDatabase.MAX_ITEMS, continuations.size());
        for (String word : continuations) assertTrue(word, word.startsWith("re") && word.length() > 2);
    }

    @Test
    public void editsAreTheWordWithOneLetterChanged() {
        List<String> edits = WordEdits.getEdits("cat");
        // Each of the 3 positions of "cat" takes every other letter of ALPHABET, so the count is 3
        // × (ALPHABET.length − 1), for example 75 with 26 letters. Every edit keeps the length of
        // 3 and passes isLanguageWord.
        assertEquals(3 * (WordEdits.ALPHABET.length - 1), edits.size());
        for (String edit : edits) assertTrue(edit, edit.length() == 3 && WordEdits.isLanguageWord(edit));
    }
}
