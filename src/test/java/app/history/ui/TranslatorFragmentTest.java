/*
 * Runs the older layout by setting AppUtils.layoutStyle to 0 before launching home, empties the
 * result table and opens the translator tile. The after hook goes offline, empties the table again
 * and sets the style back to 1. The translate helper picks languages by name, types the text, taps
 * translate and waits for the button to be visible again, which marks the end of a translation.
 */
package app.history.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.common.AppUtils;
import app.db.languages.Languages;
import localserver.LocalServer;

/** The original translator page, opened from MainActivity's translator tile. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorFragmentTest {
    private MainActivity home;

    @Before
    public void open() throws Exception {
        LocalServer.start();
        // Set before the launch, whose result is cast to MainActivity.
        AppUtils.layoutStyle = 0;
        home = (MainActivity) Start.launchHome();
        // Robolectric's device network has no internet capability until it is given one.
        Start.online(home, true);
        // Starting from an empty result table makes the history counts below count only this
        // test's rows.
        home.appDatabase.clearResult();
        home.findViewById(R.id.layoutTranslator).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restore() {
        Start.online(home, false);
        home.appDatabase.clearResult();
        // Puts the style back to 1, the value for which SplashActivity opens MainActivityNew.
        AppUtils.layoutStyle = 1;
    }

    private void translate(String text, String from, String to) {
        // A language's index in Languages.names is its spinner position, so names are mapped with
        // indexOf.
        List<String> names = Arrays.asList(Languages.names);
        ((Spinner) home.findViewById(R.id.fromSpinner)).setSelection(names.indexOf(from));
        ((Spinner) home.findViewById(R.id.toSpinner)).setSelection(names.indexOf(to));
        // A spinner reports its new selection at the next layout.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((EditText) home.findViewById(R.id.text)).setText(text);
        home.findViewById(R.id.translate).performClick();
        // Runs the work the click posted before the await starts polling.
        ShadowLooper.idleMainLooper();
        // The button comes back once the answer has been shown.
        Start.await(() -> home.findViewById(R.id.translate).getVisibility() == View.VISIBLE);
    }

    @Test
    public void translatesThankYouToSpanishAndHistoryListsIt() throws Exception {
        translate("Thank you", "English", "Spanish");
        assertEquals("Gracias", ((TextView) home.findViewById(R.id.tvResult)).getText().toString());

        home.findViewById(R.id.layoutHistory).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        // One row, because the table was emptied in setUp.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Thank you", ((TextView) row.findViewById(R.id.fromText)).getText().toString());
        assertEquals("Gracias", ((TextView) row.findViewById(R.id.toText)).getText().toString());

        // Back leaves the history for the translator, whose back button returns to the tiles.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back pops the history fragment, leaving the translator in mainFrame.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof TranslatorFragment);
        home.findViewById(R.id.backIcon).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The translator's back icon removes it too, leaving mainFrame with no fragment.
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.mainFrame));
    }

    @Test
    public void refusesEmptyTextAndAnUninstalledPair() throws Exception {
        // Text made only of whitespace counts as empty.
        translate("  ", "English", "Spanish");
        assertEquals("No Text To Translate", ShadowToast.getTextOfLatestToast());

        // apertium has no English-French pair here: the service answers with an error.
        translate("Thank you", "English", "French");
        // An error from the service leaves the result empty, shows the network toast and writes no
        // history row.
        assertEquals("", ((TextView) home.findViewById(R.id.tvResult)).getText().toString());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, home.appDatabase.getHistory(false));
    }

    @Test
    public void speakingAgainReleasesTheFinishedPlayer() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        translate("Thank you", "English", "Spanish");
        for (int i = 1; i <= 2; i++) {
            // Copied into an effectively final local so the lambda can use it.
            int count = i;
            home.findViewById(R.id.rlToSpeak).performClick();
            // Waits for the i-th player to exist and start, after which a one-second idle ends its
            // 100 ms clip.
            Start.await(() -> players.size() == count && shadowOf(players.get(count - 1)).getState() == ShadowMediaPlayer.State.STARTED);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The second tap released the first, finished player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void theTargetLanguageIsAHintThatCopyAndSpeakDoNotTake() throws Exception {
        ((Spinner) home.findViewById(R.id.toSpinner)).setSelection(Arrays.asList(Languages.names).indexOf("Spanish"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // With no result yet, the output shows the target language name as a hint.
        assertEquals("Spanish", ((TextView) home.findViewById(R.id.tvResult)).getHint().toString());
        home.findViewById(R.id.rlToCopy).performClick();
        // A hint is not text, so copy refuses it.
        assertEquals("No Text To Copy", ShadowToast.getTextOfLatestToast());

        translate("Thank you", "English", "Spanish");
        // icon_close empties the result, so speak finds no text and refuses.
        home.findViewById(R.id.icon_close).performClick();
        home.findViewById(R.id.rlToSpeak).performClick();
        assertEquals("No Text To Speak", ShadowToast.getTextOfLatestToast());
    }
}
