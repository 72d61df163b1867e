/*
 * Before each test it picks English to Spanish on the home translator, translates two phrases
 * through the local server, marks the last one as a favourite and opens the More tab. Each test
 * opens the History or Favourites card as a page built by hand from home's started intent. It then
 * works the row dialog or menu and the clear button, checking both the list and the rows left in
 * AppDatabase.
 */
package app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.AppDatabase;
import localserver.LocalServer;

/** History and favourites from the More tab, after two real translations and one favourite on the translator tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private Activity home;
    private AppDatabase db;

    @Before
    public void translateTwiceAndKeepTheLastAsFavourite() throws Exception {
        LocalServer.start();
        home = Start.launchHome();
        Start.online(home, true);
        ((Spinner) home.findViewById(R.id.fromSpinner)).setSelection(21); // English
        ((Spinner) home.findViewById(R.id.toSpinner)).setSelection(88); // Spanish
        // Idling lets both spinner selections register before the first translation reads them.
        idle();
        translate("Good morning", "Buenos días");
        translate("my friend", "Mi amigo");
        // Marks the current result, which is the second translation, my friend.
        home.findViewById(R.id.rlFavourite).performClick();
        home.findViewById(R.id.layoutmore).performClick();
        idle();
        db = new AppDatabase(home);
    }

    @After
    public void forgetPreferencesAndNetwork() {
        Start.forgetSingletons();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void translate(String text, String expected) {
        TextView result = home.findViewById(R.id.tvResult);
        ((TextView) home.findViewById(R.id.text)).setText(text);
        home.findViewById(R.id.translate).performClick();
        // contentEquals compares the CharSequence directly, and the await polls until the answer
        // arrives.
        Start.await(() -> expected.contentEquals(result.getText()));
        assertEquals(expected, result.getText().toString());
    }

    private Activity openPage(int card) {
        home.findViewById(card).performClick();
        // Robolectric records the started intent instead of launching it, so the page is built
        // from it by hand.
        Activity page = Robolectric.buildActivity(ReplaceFragmentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        idle();
        return page;
    }

    private static void assertEmptyMessage(Activity page, String message) {
        // The message view must be visible, not only hold the text.
        TextView tvMessage = page.findViewById(R.id.tvMessage);
        assertEquals(View.VISIBLE, tvMessage.getVisibility());
        assertEquals(message, tvMessage.getText().toString());
    }

    @Test
    public void historyListsBothNewestFirstSpeaksDeletesAndClears() throws Exception {
        List<DataSource> spoken = new CopyOnWriteArrayList<>();
        // Records each data source the players are given, and reports every clip as 100 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            spoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity page = openPage(R.id.card_history);
        assertEquals("History", ((TextView) page.findViewById(R.id.tv_toolbar)).getText().toString());
        RecyclerView list = Start.list(page, R.id.mRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first, so the second translation is row 0.
        assertEquals("my friend", Start.text(list, 0, R.id.fromText));
        assertEquals("Mi amigo", Start.text(list, 0, R.id.toText));
        assertEquals("Good morning", Start.text(list, 1, R.id.fromText));

        // Tapping the target speaker requests speech for Mi amigo.
        list.getChildAt(0).findViewById(R.id.toSpeak).performClick();
        Start.await(() -> !spoken.isEmpty());
        // The speech request carries the URL-encoded target text and the target speech code, es-ES
        // for Spanish.
        assertEquals(DataSource.toDataSource(
                "https://translate.google.com/translate_tts?ie=UTF-8&q=Mi%20amigo&tl=es-ES&client=tw-ob"), spoken.get(0));
        // Once the clip has finished, the next speak tap releases its player.
        Start.await(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        // One second outlasts the 100 ms clip, so the first player has finished before the next
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.fromSpeak).performClick();
        Start.await(() -> players.size() == 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        list.getChildAt(0).findViewById(R.id.fromText).performClick();
        // Tapping the text opens a dialog that shows the full source text and has a delete button.
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        assertEquals("my friend", dialogText.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelte).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting from the dialog removes the row from the database as well as from the list.
        assertEquals(1, db.getHistory(false).size());
        assertEquals("Good morning", db.getHistory(false).get(0).fromText);

        page.findViewById(R.id.ic_Delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        idle();
        assertEquals("History Cleared", ShadowToast.getTextOfLatestToast());
        // Clearing history makes the history list null but keeps the favourite, and finishes the
        // page.
        assertNull(db.getHistory(false));
        assertEquals(1, db.getHistory(true).size());
        assertTrue(page.isFinishing());

        // A fresh page over an empty table shows the empty-history message instead of rows.
        assertEmptyMessage(openPage(R.id.card_history), "No History Found!");
    }

    @Test
    public void favouritesListTheFavouriteAndItsRowMenuDeletesIt() {
        Activity page = openPage(R.id.card_favourites);
        assertEquals("Favourites", ((TextView) page.findViewById(R.id.tv_toolbar)).getText().toString());
        RecyclerView list = Start.list(page, R.id.mRecyclerView);
        // Only my friend was marked, so the favourites list has one row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("my friend", Start.text(list, 0, R.id.fromText));
        assertEquals("Mi amigo", Start.text(list, 0, R.id.toText));

        list.getChildAt(0).findViewById(R.id.ic_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.delete).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(db.getHistory(true));
        // Deleting a favourite leaves both history rows in place.
        assertEquals(2, db.getHistory(false).size());

        page.findViewById(R.id.backIcon).performClick();
        // The back icon finishes this page rather than popping a fragment.
        assertTrue(page.isFinishing());
        assertEmptyMessage(openPage(R.id.card_favourites), "No Favourites Found!");
    }
}
