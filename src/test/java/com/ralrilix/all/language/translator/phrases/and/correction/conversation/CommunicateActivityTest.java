/*
 * Opens the conversation screen of the layoutStyle 0 home through its conversation tile, reusing
 * ConversationTabTest's helpers for the server, the media player, the recognizer and the spoken
 * sources. The screen is built from the intent the tile started. Network and recognizer are
 * prepared on the controller's activity before setup, so onCreate already sees them. The layout
 * style and the singletons are static and are restored after each test.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.conversation;

import static app.translator.ui.ConversationTabTest.ENGLISH;
import static app.translator.ui.ConversationTabTest.SPANISH;
import static app.translator.ui.ConversationTabTest.URDU;
import static app.translator.ui.ConversationTabTest.assertBubble;
import static app.translator.ui.ConversationTabTest.idle;
import static app.translator.ui.ConversationTabTest.speak;
import static app.translator.ui.ConversationTabTest.spoken;
import static app.translator.ui.ConversationTabTest.tts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.common.AppUtils;
import app.translator.ui.ConversationTabTest;

/** The original UI's conversation screen, opened from MainActivity's conversation tile. */
@RunWith(RobolectricTestRunner.class)
public class CommunicateActivityTest {
    private CommunicateActivity screen;

    @Before
    public void openFromTheOriginalHome() throws Exception {
        ConversationTabTest.serviceAndPlayer();
        AppUtils.layoutStyle = 0;
        Activity home = Start.launchHome();
        home.findViewById(R.id.layoutConversation).performClick();
        ActivityController<CommunicateActivity> controller =
                Robolectric.buildActivity(CommunicateActivity.class, shadowOf(home).getNextStartedActivity());
        // At this point the activity object exists but has not been created, so its preparation is
        // in place before onCreate.
        ConversationTabTest.onlineWithRecognizer(controller.get());
        screen = controller.setup().visible().get();
        idle();
    }

    @After
    public void restore() {
        AppUtils.layoutStyle = 1;
        Start.forgetSingletons();
    }

    @Test
    public void eachMicIsTranslatedIntoTheOtherLanguageSwapExchangesThemAndBackCloses() throws Exception {
        // The screen opens as Urdu to English; the test changes it to English and Spanish.
        assertEquals(URDU, screen.fromLanguageSpinner.getSelectedItemPosition());
        assertEquals(ENGLISH, screen.toLanguageSpinner.getSelectedItemPosition());
        screen.fromLanguageSpinner.setSelection(ENGLISH);
        screen.toLanguageSpinner.setSelection(SPANISH);
        idle();

        // The first mic listens in en-US. Its text becomes bubble 0 with the English flag and its
        // translation bubble 1 with the Spanish flag. The empty label is hidden, and the
        // translation is spoken in es-ES.
        speak(screen, screen.micImage1, "en-US", "Where is the station?", screen.recyclerView);
        assertBubble(screen.recyclerView, 0, "Where is the station?", R.drawable.english);
        assertBubble(screen.recyclerView, 1, "Dónde es la canal?", R.drawable.sspain);
        assertEquals(View.GONE, screen.tvEmpty.getVisibility());
        assertEquals(tts("Dónde es la canal?", "es-ES"), spoken.get(0));

        // The second mic listens in es-ES and translates into English, adding bubbles 2 and 3 and
        // a second spoken source.
        speak(screen, screen.micImage2, "es-ES", "Buenos días", screen.recyclerView);
        assertBubble(screen.recyclerView, 2, "Buenos días", R.drawable.sspain);
        assertBubble(screen.recyclerView, 3, "Good morning", R.drawable.english);
        assertEquals(tts("Good morning", "en-US"), spoken.get(1));

        // Swap exchanges the spinners but keeps mic_one on the first mic. From then on the first
        // mic listens in Spanish and adds bubbles 4 and 5.
        screen.findViewById(R.id.communicate_swip).performClick();
        idle();
        assertEquals(SPANISH, screen.fromLanguageSpinner.getSelectedItemPosition());
        assertEquals(ENGLISH, screen.toLanguageSpinner.getSelectedItemPosition());
        assertEquals(R.drawable.mic_one, shadowOf(screen.micImage1.getDrawable()).getCreatedFromResId());
        speak(screen, screen.micImage1, "es-ES", "Buenos días", screen.recyclerView);
        assertBubble(screen.recyclerView, 4, "Buenos días", R.drawable.sspain);
        assertBubble(screen.recyclerView, 5, "Good morning", R.drawable.english);

        screen.findViewById(R.id.ic_back).performClick();
        // Advancing the looper 200 ms lets delayed work from the back button run before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedOfflineTheSpinnersAndSwapWorkOnceOnline() {
        // A second screen is built offline and without an intent. Once online again, its spinner
        // and swap still work, and the first mic then asks the recognizer for es-ES.
        Start.online(screen, false);
        CommunicateActivity offline = Robolectric.buildActivity(CommunicateActivity.class).setup().visible().get();
        Start.online(offline, true);
        offline.toLanguageSpinner.setSelection(SPANISH);
        idle();
        offline.findViewById(R.id.communicate_swip).performClick();
        idle();
        offline.micImage1.performClick();
        assertEquals("es-ES", shadowOf(offline).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
