/*
 * Exercises the conversation tab. Each mic starts a speech recognizer intent in one language, the
 * test answers with the speech, and the tab adds a bubble for the speech and one for its
 * translation from LocalServer, then plays the translation through the media player. The static
 * helpers take the activity and views as parameters, so they can drive any screen with mics and a
 * chat list. spoken is the shared record of playback: serviceAndPlayer clears it and installs the
 * provider that fills it, speak waits for it to grow, and tts builds the data source an entry
 * should equal.
 */
package app.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.translate.ui.TranslateTask;
import localserver.LocalServer;

/** The conversation tab of MainActivityNew: each mic's speech and its translation become two bubbles. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTabTest {
    /** Positions in TranslationHelper.getLanguages(), which both spinners show. */
    public static final int ENGLISH = 15, SPANISH = 52, URDU = 61;
    private FragmentActivity home;
    private CommunicateFragment tab;
    /** What the media player was asked to play, in order. */
    public static final List<DataSource> spoken = new CopyOnWriteArrayList<>();

    /** Gives the activity's network the internet capability and a speech recognizer to answer its mics. */
    public static void onlineWithRecognizer(Activity activity) {
        Start.online(activity, true);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "Recognizer";
        // A ResolveInfo with any package and class makes the package manager find an activity for
        // the speech recognition intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }

    /** Starts the translation service and records what the media player plays. */
    public static void serviceAndPlayer() {
        LocalServer.start();
        spoken.clear();
        // Every data source the player is given is recorded. A MediaInfo with a duration of 100 ms
        // and no preparation delay lets a clip finish well inside the one second that speak idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            spoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Before
    public void openTab() throws Exception {
        serviceAndPlayer();
        home = (FragmentActivity) Start.launchHome();
        onlineWithRecognizer(home);
        home.findViewById(R.id.layoutConversation).performClick();
        // Idles the main looper so the click's fragment work completes before the fragment is
        // looked up by its tag.
        idle();
        tab = (CommunicateFragment) home.getSupportFragmentManager().findFragmentByTag("f1");
    }

    @After
    public void forgetSingletons() {
        Start.forgetSingletons();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a mic, checks the language it listens in, answers with the speech and waits for both bubbles. */
    public static void speak(Activity screen, View mic, String language, String speech, RecyclerView chat) throws Exception {
        // The counts taken before the click are the baseline, so the waits look for growth and
        // also work on a chat that already has bubbles.
        int before = chat.getAdapter().getItemCount(), played = spoken.size();
        mic.performClick();
        // The mic starts the recognizer for a result, and its EXTRA_LANGUAGE is the locale tag of
        // the mic's language, for example "en-US".
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(language, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The answer holds a single candidate in EXTRA_RESULTS, the list of hypotheses a
        // recognizer returns.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(speech))));
        // The speech and its translation must both appear; ">=" tolerates extra items.
        Start.await(() -> chat.getAdapter().getItemCount() >= before + 2);
        Start.await(() -> spoken.size() != played);
        // lets the spoken translation finish, so the next speech is not refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind its rows.
        // getChildAt matches adapter positions only while no row has scrolled out of view.
        chat.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 1080, 1920);
    }

    /** Text and flag of a bubble: left rows hold the original, right rows the translation. */
    public static void assertBubble(RecyclerView chat, int row, String text, int flag) {
        View bubble = chat.getChildAt(row);
        // Row parity chooses the view IDs: rows 0, 2, … use the left IDs and rows 1, 3, … the
        // right ones, so the chat must strictly alternate original and translation.
        TextView textView = bubble.findViewById(row % 2 == 0 ? R.id.text_left : R.id.txt_right);
        ImageView flagView = bubble.findViewById(row % 2 == 0 ? R.id.item_left : R.id.item_right);
        assertEquals(text, textView.getText().toString());
        // The flag is compared by the resource ID Robolectric recorded for the drawable, not by
        // its pixels.
        assertEquals(flag, shadowOf(flagView.getDrawable()).getCreatedFromResId());
    }

    public static DataSource tts(String text, String language) {
        // Builds the text-to-speech request the tab should give the player, with the text
        // URI-encoded and the language as a locale tag. The assertions need the exact same string.
        return DataSource.toDataSource("https://translate.google.com/translate_tts?ie=UTF-8&q=" + android.net.Uri.encode(text)
                + "&tl=" + language + "&client=tw-ob");
    }

    @Test
    public void firstMicSpeechAndItsTranslationBecomeBubblesAndTheTranslationIsSpoken() throws Exception {
        // Before any selection, the source is Urdu (61) and the target English (15).
        assertEquals(URDU, tab.sourceSpinner.getSelectedItemPosition());
        assertEquals(ENGLISH, tab.targetSpinner.getSelectedItemPosition());
        tab.sourceSpinner.setSelection(ENGLISH);
        tab.targetSpinner.setSelection(SPANISH);
        idle();

        // The English source is heard as "en-US". The Spanish translation is then spoken as
        // "es-ES", and that is the first entry in spoken.
        speak(home, tab.sourceMic, "en-US", "Where is the station?", tab.recyclerView);
        assertBubble(tab.recyclerView, 0, "Where is the station?", R.drawable.english);
        assertBubble(tab.recyclerView, 1, "Dónde es la canal?", R.drawable.sspain);
        assertEquals(View.GONE, tab.emptyText.getVisibility());
        assertEquals(View.VISIBLE, tab.clearCard.getVisibility());
        assertEquals(tts("Dónde es la canal?", "es-ES"), spoken.get(0));

        // The first player is kept so the test can show that a new tap ends it. Tapping the left
        // bubble's speaker plays the original in English and leaves the old player in END state.
        MediaPlayer first = tab.mediaPlayer;
        tab.recyclerView.getChildAt(0).findViewById(R.id.iv_speakLeft).performClick();
        Start.await(() -> spoken.size() >= 2);
        assertEquals(tts("Where is the station?", "en-US"), spoken.get(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Clear all empties the list and shows the empty text again in place of the clear card.
        tab.getView().findViewById(R.id.tv_clear_all).performClick();
        assertEquals(0, tab.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.emptyText.getVisibility());
        assertEquals(View.GONE, tab.clearCard.getVisibility());
    }

    @Test
    public void secondMicTranslatesFromTheTargetLanguageAndSwapExchangesTheSides() throws Exception {
        tab.sourceSpinner.setSelection(ENGLISH);
        tab.targetSpinner.setSelection(SPANISH);
        idle();
        // The target mic listens in the target language and translates into the source language.
        // The Spanish speech becomes the left bubble with the Spanish flag, and the English
        // translation is spoken as "en-US".
        speak(home, tab.targetMic, "es-ES", "Buenos días", tab.recyclerView);
        assertBubble(tab.recyclerView, 0, "Buenos días", R.drawable.sspain);
        assertBubble(tab.recyclerView, 1, "Good morning", R.drawable.english);
        assertEquals(tts("Good morning", "en-US"), spoken.get(0));

        // Swap exchanges the spinner selections and gives the source mic the ab_mic1 icon.
        // Speaking into it then listens in Spanish, and the new bubbles continue at rows 2 and 3.
        home.findViewById(R.id.communicate_swip).performClick();
        idle();
        assertEquals(SPANISH, tab.sourceSpinner.getSelectedItemPosition());
        assertEquals(ENGLISH, tab.targetSpinner.getSelectedItemPosition());
        assertEquals(R.drawable.ab_mic1, shadowOf(tab.sourceMic.getDrawable()).getCreatedFromResId());
        speak(home, tab.sourceMic, "es-ES", "Buenos días", tab.recyclerView);
        assertBubble(tab.recyclerView, 2, "Buenos días", R.drawable.sspain);
        assertBubble(tab.recyclerView, 3, "Good morning", R.drawable.english);
    }

    @Test
    public void tabOpenedOfflineTakesItsLanguagesOnceOnline() throws Exception {
        // The first home is taken offline before a second home is launched, so the new tab opens
        // without a network.
        Start.online(home, false);
        FragmentActivity offline = (FragmentActivity) Start.launchHome();
        offline.findViewById(R.id.layoutConversation).performClick();
        idle();
        CommunicateFragment page = (CommunicateFragment) offline.getSupportFragmentManager().findFragmentByTag("f1");
        // The network comes back only after the tab is open. Picking Spanish as the target and
        // swapping must still leave the source mic listening as "es-ES".
        Start.online(offline, true);
        page.targetSpinner.setSelection(SPANISH);
        idle();
        offline.findViewById(R.id.communicate_swip).performClick();
        idle();
        page.sourceMic.performClick();
        assertEquals("es-ES", shadowOf(offline).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void aListenerSetWhileTheTaskRunsGetsTheTranslationAndClosesTheDialog() {
        List<String> results = new CopyOnWriteArrayList<>();
        TranslateTask task = new TranslateTask(home, 1, "en-US", "es-ES");
        task.execute("Thank you");
        // The listener is set only after execute. It must still receive "Gracias", and by then the
        // task's progress dialog must be closed.
        task.setListener(results::add);
        Start.await(() -> !results.isEmpty());
        assertEquals("Gracias", results.get(0));
        assertFalse(task.progressDialog.isShowing());
    }

    @Test
    public void corsicanIsListenedForInCorsican() {
        tab.sourceSpinner.setSelection(11); // Corsican
        idle();
        tab.sourceMic.performClick();
        // Corsican is requested from the recognizer as "co-FR".
        assertEquals("co-FR", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void withoutNetworkTheMicsOnlyShowTheirToast() {
        Start.online(home, false);
        tab.sourceMic.performClick();
        // Offline, a mic tap only shows its toast. The next check accepts either no start at all
        // or a start that is not the recognizer.
        assertEquals("Internet not connected", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(next == null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(next.intent.getAction()));
    }
}
