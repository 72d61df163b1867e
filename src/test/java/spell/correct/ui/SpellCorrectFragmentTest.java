/*
 * Robolectric tests for the spell correction page and for SpellCheckHistoryActivity. The page is
 * reached from home's More tab as a ReplaceFragmentActivity that hosts SpellCorrectFragment.
 * openSpellPage fills the shared fields; type, red, tapAt, items and tapSuggestion then drive the
 * editor, reading spans and the two suggestion lists after letting the main looper and background
 * fetches run. The tests cover marking misspelt words, replacing the word at the cursor in the
 * right case, speech, translation through LocalServer saved to history, and playing, copying,
 * deleting and clearing history rows. Start.forgetSingletons runs before and after each test.
 */
package spell.correct.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.ReplaceFragmentActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.spell.activities.SpellCheckHistoryActivity;

import app.common.AppUtils;
import app.db.AppDatabase;
import app.db.languages.Languages;
import app.helpers.system.ClipboardHelper;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SpellCorrectFragmentTest {
    /**
     * Set by openSpellPage; tests that don't open the page leave them null.
     */
    Activity page;
    ActivityController<ReplaceFragmentActivity> pageScreen;
    SpellCorrectFragment fragment;
    EditText text;

    @Before
    @After
    public void reset() {
        Start.forgetSingletons();
    }

    /** More tab -> spell correction card, as a user opens it from the start. */
    void openSpellPage() throws Exception {
        Activity home = Start.launchHome();
        home.findViewById(R.id.layoutmore).performClick();
        // Runs pending main-thread work so the More tab's cards exist before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.card_spell_correction).performClick();
        // Robolectric records the started intent but does not launch it, so the page is built from
        // that intent here; visible() attaches the window so its views can be laid out and
        // clicked.
        pageScreen = Robolectric.buildActivity(ReplaceFragmentActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().visible();
        page = pageScreen.get();
        // Lets the fragment transaction run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (SpellCorrectFragment) ((ReplaceFragmentActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.mainFrameNew);
        text = page.findViewById(R.id.text);
    }

    /**
     * Each round runs pending main-looper work and then sleeps 10 ms so background threads can
     * post their results; settle(20) waits about 200 ms plus the work itself.
     */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Types one character at a time and lets the checks of each key run. */
    void type(String s) throws Exception {
        for (char c : s.toCharArray()) {
            // Inserts at the cursor, and the selection moves past the inserted character, so the
            // text builds in order; settle(3) lets the checks for that key run before the next
            // one.
            text.getText().insert(text.getSelectionStart(), String.valueOf(c));
            settle(3);
        }
    }

    /** The letters shown red. */
    String red() {
        Spanned s = text.getText();
        char[] out = new char[s.length()];
        Arrays.fill(out, ' ');
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            for (int i = s.getSpanStart(span); i < s.getSpanEnd(span); i++) out[i] = s.charAt(i);
        }
        return new String(out).trim().replaceAll(" +", " ");
    }

    /** Puts the cursor at offset, taps the text and returns the shown corrections and continuations. */
    String[] tapAt(int offset) throws Exception {
        // Lets earlier checks finish, then remembers the current fetch. The wait ends at once if
        // the tap started no new fetch; otherwise it ends when the new fetch is FINISHED.
        settle(20);
        app.ocr.task.BackgroundTask<?, ?, ?> before = fragment.suggestionFetch;
        text.setSelection(offset);
        text.performClick();
        Start.await(() -> fragment.suggestionFetch == before || fragment.suggestionFetch.getStatus() == app.ocr.task.TaskState.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 holds the corrections and index 1 the continuations, each as a comma-joined
        // string.
        return new String[]{items(R.id.correction_list), items(R.id.continuation_list)};
    }

    /**
     * Joins the adapter's items with commas, in order; an empty list gives an empty string.
     */
    String items(int list) {
        ListView view = page.findViewById(list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) b.append(i > 0 ? "," : "").append(view.getAdapter().getItem(i));
        return b.toString();
    }

    /**
     * Clicks the first row whose item equals word, using a freshly made row view; if none matches,
     * it fails with the word in the message.
     */
    void tapSuggestion(int list, String word) {
        ListView view = page.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i).equals(word)) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                return;
            }
        }
        throw new AssertionError(word + " not offered");
    }

    @Test
    public void marksMisspeltWordsAndReplacesTheWordAtTheCursor() throws Exception {
        openSpellPage();
        type("I beleive this is teh answer");
        // The checks finish in the background, so the test waits for the marking.
        Start.await(() -> red().equals("beleive teh"));

        // Offset 19 is inside teh, which runs from 18 to 20.
        String[] shown = tapAt(19);
        assertEquals(View.VISIBLE, page.findViewById(R.id.suggestions_card).getVisibility());
        assertTrue(shown[0], Arrays.asList(shown[0].split(",")).contains("the"));
        tapSuggestion(R.id.correction_list, "the");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("I beleive this is the answer", text.getText().toString());
        // Only the word at the cursor changes; beleive stays red and the card closes after the
        // choice.
        assertEquals("beleive", red());
        assertEquals(View.GONE, page.findViewById(R.id.suggestions_card).getVisibility());

        page.findViewById(R.id.btnConvertTtS).performClick();
        // The whole text is spoken, not only the corrected word.
        assertEquals("I beleive this is the answer", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // Leaving the page shuts its speech engine down.
        pageScreen.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void suggestionsFollowTheWordAtTheCursorAndTheSentenceCase() throws Exception {
        openSpellPage();
        // In this 26-character text, offset 1 is inside Teh, 12 is just after the teh that follows
        // "cat.", 20 is just after the lowercase teh at 17 to 19, 25 is just after answ, and 26 is
        // after the final space.
        text.setText("Teh cat. teh dog teh answ ");
        // Capitalised when typed so or at a sentence's start; the cursor may be in the word or at its end.
        assertTrue(tapAt(1)[0].startsWith("Tea,Ten,The,"));
        // This teh is mid-sentence and typed lowercase, so the corrections are lowercase.
        assertTrue(tapAt(20)[0].startsWith("tea,ten,the,"));
        assertEquals("answer,answer's,answered,answering,answers,answerable", tapAt(25)[1]);
        // This teh is typed lowercase but starts a sentence after "cat.", so the corrections are
        // capitalised.
        assertTrue(tapAt(12)[0].startsWith("Tea,Ten,The,"));
        // Past the word: after a space there is no word, so the box closes.
        tapAt(26);
        assertEquals(View.GONE, page.findViewById(R.id.suggestions_card).getVisibility());

        // A tap at the end of the text replaces the word before the cursor.
        text.setText("so teh");
        tapAt(6);
        tapSuggestion(R.id.correction_list, "the");
        assertEquals("so the", text.getText().toString());
    }

    @Test
    public void translationIsSavedAndShownInSpellCheckHistory() throws Exception {
        // LocalServer is started before the page opens, and the device is marked online before
        // translating.
        LocalServer.start();
        openSpellPage();
        Start.online(page, true);
        text.setText("I believe this is the answer");
        page.findViewById(R.id.rlTranslate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(Arrays.asList(Languages.names).indexOf("Spanish"));
        dialog.findViewById(R.id.btnTranslate).performClick();
        TextView result = dialog.findViewById(R.id.tvToTranslate);
        // Waits until the result view no longer shows the source text, which marks the translation
        // as arrived.
        Start.await(() -> !result.getText().toString().equals("I believe this is the answer"));
        String spanish = result.getText().toString();
        assertTrue(spanish, spanish.contains("respuesta"));

        page.findViewById(R.id.layoutHistory).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // The history screen is built from the intent the page started.
        ActivityController<SpellCheckHistoryActivity> screen = Robolectric.buildActivity(SpellCheckHistoryActivity.class, next).setup().visible();
        SpellCheckHistoryActivity history = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = history.findViewById(R.id.mRecyclerView);
        // The first row holds the translation just made.
        View row = rows.getChildAt(0);
        assertEquals("I believe this is the answer", ((TextView) row.findViewById(R.id.fromText)).getText().toString());
        assertEquals(spanish, ((TextView) row.findViewById(R.id.toText)).getText().toString());

        // Speak the translation: the player gets the speech URL for Spanish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        row.findViewById(R.id.toSpeak).performClick();
        Start.await(() -> history.mediaPlayer != null && shadowOf(history.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // The expected source is built with the same AppUtils.getSpeechUri and the es-ES code, so
        // the check follows that method's URL format.
        assertEquals(DataSource.toDataSource(history, AppUtils.getSpeechUri(spanish, "es-ES")), shadowOf(history.mediaPlayer).getDataSource());
        // Once it has played, a second tap plays in a new player and releases the first.
        MediaPlayer first = history.mediaPlayer;
        // One second of looper time passes the 500 ms duration, so the first player has completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.findViewById(R.id.toSpeak).performClick();
        Start.await(() -> history.mediaPlayer != first && shadowOf(history.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // The first player was released, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // The text dialog copies the text.
        row.findViewById(R.id.toText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).performClick();
        // The clipboard is read through the app's ClipboardHelper.
        assertEquals(spanish, ClipboardHelper.getInstance(history).clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());

        // The row menu deletes the row from the list and the table.
        row.findViewById(R.id.ic_more).performClick();
        // The row menu is a popup window, found as the application's latest one.
        shadowOf(history.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        // getSpellChecks gives null once the table has no rows, and this check relies on that.
        assertEquals(null, new AppDatabase(history).getSpellChecks());

        // Leaving the screen releases its player.
        MediaPlayer last = history.mediaPlayer;
        screen.pause().stop().destroy();
        // Destroying the screen releases its current player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void clearAllEmptiesTheHistoryAndCloses() throws Exception {
        Activity home = Start.launchHome();
        // One row is put straight into the database so the screen has something to clear.
        new AppDatabase(home).insertSpellCheck(Languages.ids[21], Languages.ids[88], "English", "Spanish",
                "hello", "hola", "en", "es", "", "01-01-2025 10:00AM", "en-US", "es-ES");
        SpellCheckHistoryActivity history = Robolectric.buildActivity(SpellCheckHistoryActivity.class).setup().visible().get();
        history.findViewById(R.id.ic_Delete).performClick();
        // Confirms the clear dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals("History Cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
        // The table is empty afterwards.
        assertEquals(null, new AppDatabase(home).getSpellChecks());

        // With no rows the screen says so, and the delete button opens nothing.
        history = Robolectric.buildActivity(SpellCheckHistoryActivity.class).setup().visible().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.tvMessage).getVisibility());
        Dialog last = ShadowDialog.getLatestDialog();
        history.findViewById(R.id.ic_Delete).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
