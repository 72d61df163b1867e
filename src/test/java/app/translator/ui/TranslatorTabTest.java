/*
 * Drives the translator tab of the new home screen under Robolectric. Before each test, openTab
 * starts the local translation server, launches the home activity, marks the network online and
 * sets the tab's spinners to English and Spanish. Tests act through click, which clicks a view and
 * then drains the main looper, and through translate, which types text, presses translate and
 * polls until the request is over. They then check the result text, toasts, preferences and the
 * tab's database. After each test the app singletons are dropped so the next test binds to its own
 * application.
 */
package app.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.ReplaceFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.Preferences;
import app.db.SubmitTask;
import app.db.languages.Languages;
import localserver.LocalServer;

/** The translator tab of MainActivityNew, through the local translation service. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTabTest {
    /**
     * Positions in Languages.names, the order the spinners use; indexOf gives -1 for a missing
     * name, and the position assertions would then compare against -1.
     */
    static final int ENGLISH = Arrays.asList(Languages.names).indexOf("English");
    static final int SPANISH = Arrays.asList(Languages.names).indexOf("Spanish");
    private Activity home;
    /**
     * The fragment tagged "f0" in the home activity's fragment manager, cast to
     * TranslatorFragment; the tests read its views and fields directly.
     */
    private TranslatorFragment tab;

    /**
     * The server must be running before anything is translated. Spinner selections are delivered
     * through the main looper, so the final idle makes the English to Spanish pair take effect
     * before the test body runs.
     */
    @Before
    public void openTab() throws Exception {
        LocalServer.start();
        home = Start.launchHome();
        Start.online(home, true);
        tab = (TranslatorFragment) ((androidx.fragment.app.FragmentActivity) home)
                .getSupportFragmentManager().findFragmentByTag("f0");
        tab.fromSpinner.setSelection(ENGLISH);
        tab.toSpinner.setSelection(SPANISH);
        idle();
    }

    @After
    public void forgetSingletons() {
        // Preferences, NetworkChecker and ClipboardHelper keep instances tied to this test's
        // application; clearing them keeps the next test from reading them.
        Start.forgetSingletons();
    }

    /**
     * Runs every task due on the paused main looper, so posted work such as toasts and listener
     * callbacks has happened before an assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view of the tab by id, then lets the work queued by that click run.
     */
    private void click(int id) {
        tab.getView().findViewById(id).performClick();
        idle();
    }

    /** Taps translate and waits until the button is back, as showResult leaves it. */
    private String translate(String text) {
        tab.inputEditText.setText(text);
        click(R.id.translate);
        // The translate button being shown again marks the end of the request, with or without a
        // result, so this also returns when the result is empty, as in the refused-pair test.
        Start.await(() -> tab.translateButton.isShown());
        return tab.resultText.getText().toString();
    }

    /**
     * Favourite before any translation is refused with a toast. After one translation the pair is
     * the newest history row, index 0. Favouriting then adds it to getHistory(true) with the
     * target code "es-ES".
     */
    @Test
    public void translatesTypedTextIntoHistoryAndFavourites() throws Exception {
        click(R.id.rlFavourite);
        assertEquals("Please translate first", ShadowToast.getTextOfLatestToast());

        assertEquals("Buenos días, mi amigo", translate("Good morning, my friend"));
        assertEquals("Good morning, my friend", tab.getDatabase().getHistory(false).get(0).fromText);
        assertEquals("Buenos días, mi amigo", tab.getDatabase().getHistory(false).get(0).toText);

        click(R.id.rlFavourite);
        assertEquals("Favourite Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Buenos días, mi amigo", tab.getDatabase().getHistory(true).get(0).toText);
        assertEquals("es-ES", tab.getDatabase().getHistory(true).get(0).toLangCode);
    }

    @Test
    public void swapTranslatesBackAndCopyShareSpeakClearAndHistoryActOnTheResult() throws Exception {
        // Swap exchanges the spinner positions and stores them under "FromLangPos" and
        // "toLangPos", so the next translation runs Spanish to English.
        click(R.id.swap);
        assertEquals(SPANISH, tab.fromSpinner.getSelectedItemPosition());
        assertEquals(ENGLISH, tab.toSpinner.getSelectedItemPosition());
        assertEquals(SPANISH, Preferences.getInstance(home).getIntPref("FromLangPos"));
        assertEquals(ENGLISH, Preferences.getInstance(home).getIntPrefOrOne("toLangPos"));
        assertEquals("Good morning", translate("Buenos días"));

        click(R.id.rlToCopy);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Good morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Robolectric resolves no activity for an intent unless one is registered. Registering a
        // receiver for plain-text ACTION_SEND lets the share button start a chooser, whose wrapped
        // intent carries the result as EXTRA_TEXT.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "mail";
        sharer.activityInfo.name = "Send";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        click(R.id.rlToShare);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Good morning", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Records each data source the media player is handed, in a thread-safe list so any thread
        // may add to it; a media info of 100 ms duration and no preparation delay lets playback
        // start.
        List<DataSource> spoken = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            spoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        click(R.id.rlToSpeak);
        // Speaking is asynchronous, so the test polls until the player has a source: the speech
        // request for the result text, URL-encoded, in en-US.
        Start.await(() -> !spoken.isEmpty());
        assertEquals(DataSource.toDataSource(
                "https://translate.google.com/translate_tts?ie=UTF-8&q=Good%20morning&tl=en-US&client=tw-ob"), spoken.get(0));

        // Clear empties both text fields and leaves the target language name as the result hint;
        // the tab then has no translation to favourite again.
        click(R.id.icon_close);
        assertEquals("", tab.inputEditText.getText().toString());
        assertEquals("", tab.resultText.getText().toString());
        assertEquals("English", tab.resultText.getHint().toString());
        click(R.id.rlFavourite);
        assertEquals("Please translate first", ShadowToast.getTextOfLatestToast());

        // History opens ReplaceFragmentActivity with FragPos 2; a missing extra would read as the
        // default 0 and fail the check.
        click(R.id.tv_history);
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(ReplaceFragmentActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(2, history.getIntExtra("FragPos", 0));
    }

    @Test
    public void voiceInputFillsTheTextWithTheBestResult() {
        // A recognizer is registered for ACTION_RECOGNIZE_SPEECH so the voice button has an
        // activity to start. The request asks for en-US for the English source. Of the two results
        // returned, only the first, "Good night", fills the input.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        click(R.id.voice);
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("en-US", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("Good night", "Good knight"));
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        idle();
        assertEquals("Good night", tab.inputEditText.getText().toString());
    }

    @Test
    public void emptyTextOfflineAndAPairTheServiceLacksAreRefused() throws Exception {
        // Text made only of spaces counts as empty, so the tab toasts instead of sending a
        // request.
        tab.inputEditText.setText("   ");
        click(R.id.translate);
        assertEquals("No Text To Translate", ShadowToast.getTextOfLatestToast());

        // Offline, the tab refuses before any request and leaves the translate button shown.
        Start.online(home, false);
        tab.inputEditText.setText("Good morning");
        click(R.id.translate);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(tab.translateButton.isShown());

        // English to French is not installed: the fetcher fails, the SubmitTask fallback fails too.
        Start.online(home, true);
        tab.toSpinner.setSelection(Arrays.asList(Languages.names).indexOf("French"));
        idle();
        // The toast is reset so the next check must come from this translation, not from the
        // offline refusal with the same text.
        ShadowToast.reset();
        assertEquals("", translate("Good morning"));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // After both failures nothing was saved, and getHistory(false) returns null rather than an
        // empty list.
        assertNull(tab.getDatabase().getHistory(false));
    }

    @Test
    public void fetcherFailureFallsBackToSubmitTaskWhichSavesHistoryButNoFavourite() throws Exception {
        // Calls the callback's no-result path directly, as a failed fetch would. The SubmitTask
        // fallback then fills the result and saves a history row with "es-ES", but hasTranslation
        // stays false.
        new TranslateCallback(tab, ENGLISH, SPANISH, "English", "Spanish", "Good morning", "en", "es").onNoResult();
        Start.await(() -> "Buenos días".contentEquals(tab.resultText.getText()));
        assertEquals("Buenos días", tab.resultText.getText().toString());
        assertEquals("Good morning", tab.getDatabase().getHistory(false).get(0).fromText);
        assertEquals("es-ES", tab.getDatabase().getHistory(false).get(0).toLangCode);
        assertFalse(tab.hasTranslation);
    }

    @Test
    public void timeOutRetriesOnceAndASecondTimeOutFails() throws Exception {
        // A first timeout does not fail: it replaces the fetcher's listener with a HistoryCallback
        // and retries, which yields "Mi amigo". A timeout sent to that second listener ends with
        // an empty result and the no-connection toast.
        new TranslateCallback(tab, ENGLISH, SPANISH, "English", "Spanish", "my friend", "en", "es").onTimeout();
        assertTrue(tab.getTranslationFetcher().listener instanceof HistoryCallback);
        Start.await(() -> "Mi amigo".contentEquals(tab.resultText.getText()));
        assertEquals("Mi amigo", tab.getDatabase().getHistory(false).get(0).toText);
        assertFalse(tab.hasTranslation);

        tab.getTranslationFetcher().listener.onTimeout();
        assertEquals("", tab.resultText.getText().toString());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListenerSetWhileTheTaskRunsGetsTheTranslation() {
        List<String> results = new CopyOnWriteArrayList<>();
        // The listener is attached only after execute has started the task, and results::add still
        // receives "Gracias" for "Thank you".
        SubmitTask task = new SubmitTask(null, SPANISH, ENGLISH, 0);
        task.execute("Thank you");
        task.setListener(results::add);
        Start.await(() -> !results.isEmpty());
        assertEquals("Gracias", results.get(0));
    }
}
