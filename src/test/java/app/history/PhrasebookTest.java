/*
 * Starts the local server and the home screen, waits for the bundled phrasebook database to be
 * copied, then opens the phrasebook from the More tab. Tests click through categories, phrases and
 * the translate dialog, use Start.await for background work and check saved phrasebook history
 * through AppDatabase. The after hook clears the static DatabaseHolder.database and the shared
 * singletons.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.ReplaceFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.Preferences;
import app.db.AppDatabase;
import app.db.languages.Languages;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database.DatabaseHolder;
import localserver.LocalServer;

/** The phrasebook from the More tab: categories, phrases, a phrase translated by the local service, and its history. */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {
    private Activity home;
    private Activity page;

    @Before
    public void openThePhrasebook() throws Exception {
        LocalServer.start();
        home = Start.launchHome();
        Start.online(home, true);
        // MyApp copies the bundled phrasebook on its start-up thread.
        File copy = new File(home.getExternalFilesDir(null), DatabaseHolder.databaseName);
        // The copy is complete once its length reaches the asset's byte count, so the page is
        // opened only after that.
        long size = home.getAssets().open("db/" + DatabaseHolder.databaseName).readAllBytes().length;
        Start.await(() -> copy.length() >= size);
        home.findViewById(R.id.layoutmore).performClick();
        idle();
        home.findViewById(R.id.card_phrase_book).performClick();
        // Robolectric records the started intent instead of launching it, so the page is built
        // from it, set up and made visible by hand.
        page = Robolectric.buildActivity(ReplaceFragmentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        idle();
    }

    @After
    public void forgetSingletons() {
        // The holder is static, so it is cleared here along with the shared singletons.
        DatabaseHolder.database = null;
        Start.forgetSingletons();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the first phrase of the first category and its translate dialog with the given target language. */
    private Dialog translateFirstAnimalPhrase(int language) {
        // Category row 0 is Animals and phrase row 0 its first phrase, as the first test checks.
        Start.list(page, R.id.mRecyclerView).getChildAt(0).findViewById(R.id.ll).performClick();
        idle();
        Start.list(page, R.id.lstList).getChildAt(0).findViewById(R.id.ll).performClick();
        idle();
        page.findViewById(R.id.rlTranslate).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(language);
        // Idling lets the spinner's new selection register before the translate button reads it.
        idle();
        dialog.findViewById(R.id.btnTranslate).performClick();
        // Returns without waiting, and callers await the result or the toast.
        return dialog;
    }

    @Test
    public void aPhraseTranslatedToSpanishShowsInTheDialogAndInThePhrasebookHistory() throws Exception {
        RecyclerView categories = Start.list(page, R.id.mRecyclerView);
        // Position 4 is an ad row rather than a category, so null there means expect adFrame. The
        // adapter counts that row among the seven items.
        String[] names = {"Animals", "Colors", "Food", "Health", null, "Time", "Travel"};
        assertEquals(names.length, categories.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) assertNotNull(categories.getChildAt(i).findViewById(R.id.adFrame));
            else assertEquals(names[i], Start.text(categories, i, R.id.toptext));
        }
        categories.getChildAt(0).findViewById(R.id.ll).performClick();
        idle();
        assertEquals("Animals", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
        RecyclerView phrases = Start.list(page, R.id.lstList);
        assertEquals(3, phrases.getAdapter().getItemCount());
        assertEquals("Hold your horses", Start.text(phrases, 0, R.id.toptext));
        assertEquals("Wait a moment; do not rush.", Start.text(phrases, 0, R.id.bottomtext));
        // Back returns from the phrase list to the categories, so the helper can start again from
        // category row 0.
        page.onBackPressed();
        idle();

        Dialog dialog = translateFirstAnimalPhrase(88); // Spanish
        TextView result = dialog.findViewById(R.id.tvToTranslate);
        // The result joins the idiom and its definition with one newline, then a blank line before
        // the example, as the assert shows.
        Start.await(() -> result.getText().toString().startsWith("Control vuestros caballos"));
        assertEquals("Control vuestros caballos\nEsperan un momento; no se apresura.\n\n"
                + "Control vuestros caballos, el autobús ha no venir todavía.", result.getText().toString());
        // The chosen spinner index, 88, is stored under DetailFragmentpos.
        assertEquals(88, Preferences.getInstance(page).getIntPref("DetailFragmentpos"));
        dialog.dismiss();

        // Two back taps leave the phrase list and then the category list, returning to the page
        // that holds the history button.
        page.findViewById(R.id.backIcon).performClick();
        idle();
        page.findViewById(R.id.backIcon).performClick();
        idle();
        page.findViewById(R.id.layoutHistory).performClick();
        idle();
        RecyclerView history = Start.list(page, R.id.mRecyclerView);
        assertEquals(1, history.getAdapter().getItemCount());
        assertTrue(Start.text(history, 0, R.id.fromText).startsWith("Hold your horses\nWait a moment"));
        assertEquals(result.getText().toString(), Start.text(history, 0, R.id.toText));
    }

    @Test
    public void aPairTheServiceLacksEndsInTheNetworkToastAndSavesNothing() throws Exception {
        Dialog dialog = translateFirstAnimalPhrase(26); // French: no apertium pair
        // The failed translation surfaces as the network toast even though the device was set
        // online.
        Start.await(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) dialog.findViewById(R.id.tvToTranslate)).getText().toString());
        // null, not an empty list, means no phrasebook history row was written.
        assertNull(new AppDatabase(page).getPhrasesChecks());
    }

    @Test
    public void phrasebookHistoryDeletesARowAndClearsAll() {
        AppDatabase db = new AppDatabase(page);
        // Rows inserted straight into the table show once the history page loads, and the later
        // insert is listed first.
        db.insertPhraseCheck(Languages.ids[21], Languages.ids[88], "English", "Spanish", "Call it a day", "Terminar", "en", "es", "", "d", "en-US", "es-ES");
        db.insertPhraseCheck(Languages.ids[21], Languages.ids[88], "English", "Spanish", "See red", "Ver rojo", "en", "es", "", "d", "en-US", "es-ES");
        page.findViewById(R.id.layoutHistory).performClick();
        idle();
        RecyclerView history = Start.list(page, R.id.mRecyclerView);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("See red", Start.text(history, 0, R.id.fromText));
        assertEquals("Terminar", Start.text(history, 1, R.id.toText));

        // Once a clip has finished, the next speak tap releases its player.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every clip reports 100 ms with no preparation delay, so idling one second below lets the
        // first player finish before the second tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        history.getChildAt(0).findViewById(R.id.toSpeak).performClick();
        // The test waits for the player to exist and reach STARTED before moving the clock.
        Start.await(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        history.getChildAt(0).findViewById(R.id.fromSpeak).performClick();
        Start.await(() -> players.size() == 2);
        // Creating the second player released the finished first one, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        history.getChildAt(0).findViewById(R.id.ic_more).performClick();
        // The row menu is a PopupWindow, so it is found through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.delete).performClick();
        idle();
        assertEquals(1, history.getAdapter().getItemCount());
        // Deleting row 0 removed See red, the newest row, leaving Call it a day.
        assertEquals("Call it a day", db.getPhrasesChecks().get(0).fromText);
        assertEquals(1, db.getPhrasesChecks().size());

        page.findViewById(R.id.ic_Delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        idle();
        assertEquals("History Cleared", ShadowToast.getTextOfLatestToast());
        assertNull(db.getPhrasesChecks());
        // layoutHistory is still found after clearing, so the phrasebook page remains in place.
        assertNotNull(page.findViewById(R.id.layoutHistory));
    }
}
