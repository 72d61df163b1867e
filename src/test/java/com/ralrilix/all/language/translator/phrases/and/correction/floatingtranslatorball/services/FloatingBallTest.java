/*
 * Runs the floating ball end to end. grant sets the overlay and accessibility permissions.
 * switchOn launches the home screen, turns the screen-translation switch on, skips the demo it
 * opens, and starts the ball service from the intent the switch sent. It then sets up the
 * accessibility service with a fake tree for another app's window. translateInto drives the ball's
 * panel and waits for the accessibility service's overlay of translated bubbles. The two services
 * are linked through AppUtils.serviceCommands, which reset clears before and after each test.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.DemoVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.common.AppUtils;
import app.common.Preferences;
import app.db.languages.Languages;
import localserver.LocalServer;

/** The floating ball: switched on from the home screen, its panel makes the accessibility service translate the screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    /** Singletons that keep the previous test's application. */
    @Before
    @After
    public void reset() {
        Start.forgetSingletons();
        // serviceCommands keeps its last value across tests; setting it to empty means a command
        // left by one test is not seen by the next.
        AppUtils.serviceCommands.setValue("");
    }

    /** Grants what the user grants in the system settings; Robolectric's network reports no internet unless told. */
    public static Context grant(boolean overlay, boolean accessibility) {
        // Overlay permission is set on the shadow settings. The accessibility service counts as
        // enabled when its flattened component name is in the secure setting, and an empty string
        // leaves it disabled.
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(overlay);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? new ComponentName(context, BallAccessibilityService.class).flattenToString() : "");
        Start.online(context, true);
        return context;
    }

    /** Plays the demo the switch opened and skips it, handing its result back to the home screen. */
    public static void skipDemo(Activity home) {
        // The switch starts the demo for a result with request code 1515. The started-activity
        // queue is then cleared so later checks see only what follows.
        ShadowActivity.IntentForResult demo = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1515, demo.requestCode);
        shadowOf(home).clearNextStartedActivities();
        // A media info of 1000 ms makes the demo playable. Creating its surface starts playback,
        // and skip finishes the demo with a result code that is handed back to the home screen,
        // after which the switch is on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DemoVideoActivity video = Robolectric.buildActivity(DemoVideoActivity.class, demo.intent).setup().get();
        video.surfaceCreated(video.surfaceView.getHolder());
        assertTrue(video.mediaPlayer.isPlaying());
        video.findViewById(R.id.btnSkip).performClick();
        assertTrue(video.isFinishing());
        shadowOf(home).receiveResult(demo.intent, shadowOf(video).getResultCode(), null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fake accessibility node with class, text and screen bounds; children are attached
     * through Robolectric's shadow of the node.
     */
    static AccessibilityNodeInfo node(String className, String text, Rect bounds, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setBoundsInScreen(bounds);
        for (AccessibilityNodeInfo child : children) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(node)).addChild(child);
        }
        return node;
    }

    private Context context;
    private CompoundButton switchView;
    private ServiceController<FloatingBallService> controller;
    private FloatingBallService ball;
    private BallAccessibilityService reader;

    /** From the start with both permissions granted: the switch, the demo, the ball's service and the reader of another app's screen. */
    private void switchOn() throws Exception {
        LocalServer.start(); // here, not in @BeforeClass: Robolectric's TLS provider is in place by now
        context = grant(true, true);
        Activity home = Start.launchHome();
        switchView = home.findViewById(R.id.switch_translation);
        home.findViewById(R.id.ll_screenTrans).performClick();
        skipDemo(home);
        assertTrue(switchView.isChecked());

        // The switch started the ball as a foreground service with its notification.
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(FloatingBallService.class.getName(), started.getComponent().getClassName());
        // The check reads the service's foreground type back from the package manager, so it must
        // be declared as special use in the manifest.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, context.getPackageManager()
                .getServiceInfo(started.getComponent(), 0).getForegroundServiceType());
        // Creates the service from the started intent and sends one start command with flags 0 and
        // start id 1. The service then posts a foreground notification whose text is the
        // floating_translator_ball string.
        controller = Robolectric.buildService(FloatingBallService.class, started).create().startCommand(0, 1);
        ball = controller.get();
        Notification notification = shadowOf(ball).getLastForegroundNotification();
        assertEquals(context.getString(R.string.floating_translator_ball), notification.extras.getString(Notification.EXTRA_TEXT));

        // Another app's screen: a line of text and a button in a layout, and an image the walk skips.
        reader = Robolectric.setupService(BallAccessibilityService.class);
        ((ShadowAccessibilityService) Shadow.extract(reader)).setRootInActiveWindow(
                node("android.widget.FrameLayout", null, new Rect(0, 0, 320, 470),
                        node("android.widget.TextView", "Good night", new Rect(20, 100, 220, 140)),
                        node("android.widget.LinearLayout", null, new Rect(0, 200, 320, 300),
                                node("android.widget.ImageView", "logo", new Rect(0, 200, 50, 250)),
                                node("androidx.appcompat.widget.AppCompatButton", "Thank you", new Rect(250, 200, 350, 240)))));
        // The screen is 320 px wide, and the button spans x 250 to 350, past its right edge.
        // Bubble 1 in the first test is placed at 210, which is 320 minus that 100 px width minus
        // 10.
        idle();
    }

    /** Taps the ball, picks the language in its panel and presses translate; waits for the bubbles' texts. */
    private void translateInto(String languageName) throws Exception {
        // Tapping the ball opens its expanded panel with the language spinner. After translate,
        // the ball shows again.
        ball.mFloatView.performClick();
        idle();
        Spinner language = ball.ExpandedView.findViewById(R.id.spLang);
        assertTrue(language.isShown());
        language.setSelection(Arrays.asList(Languages.names).indexOf(languageName));
        idle();
        ball.ExpandedView.findViewById(R.id.btnTranslate).performClick();
        idle();
        assertTrue(ball.mFloatView.isShown());
        // The wait ends when the reader has dropped its overlay, as with no network, or when both
        // text nodes show a bubble; the ImageView node yields none.
        Start.await(() -> reader.overlayLayout == null || (bubbles() == 2 && bubbleText(1).isShown() && bubbleText(0).isShown()));
    }

    @Test
    public void ballTranslatesTheScreenIntoBubblesAndClosingTurnsTheSwitchOff() throws Exception {
        switchOn();
        translateInto("Spanish");
        assertEquals(2, bubbles());
        assertEquals("Noche buena", bubbleText(0).getText().toString());
        assertEquals("Gracias", bubbleText(1).getText().toString());
        // On Robolectric's 320 px wide screen a bubble past the right edge is pulled in, 10 px more.
        assertEquals(210, ((FrameLayout.LayoutParams) reader.overlayLayout.getChildAt(1).getLayoutParams()).leftMargin);

        // A long press copies the translation; touching the overlay dismisses it.
        reader.overlayLayout.getChildAt(0).performLongClick();
        // The long press put bubble 0's translation on the system clipboard.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Noche buena", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A touch down at 10,10 removes the overlay, and the reader sets overlayLayout to null.
        reader.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(reader.overlayLayout);

        // An event that comes before a new overlay's first layout still takes it off the screen.
        AppUtils.serviceCommands.setValue("getRootNode");
        // No idle is needed here: the reader has already built its new overlay, before that
        // overlay's first layout.
        View overlay = reader.overlayLayout;
        reader.onAccessibilityEvent(AccessibilityEvent.obtain());
        assertNull(overlay.getParent());

        // The panel dragged to the right half snaps to the right edge, all of it on the screen.
        ball.mFloatView.performClick();
        idle();
        View panel = ball.ExpandedView;
        // Down at x 0, then move and up at x 150, a drag of 150 px to the right. After a second of
        // looper time the panel's x is 320 minus its width, so its right edge meets the screen
        // edge.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : 150, 0, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(320 - panel.getWidth(), ball.layoutParams.x);
        panel.findViewById(R.id.iv_exp_close).performClick();
        idle();

        // Closing the ball stops the service and turns the switch off.
        ball.mFloatView.findViewById(R.id.iv_closed).performClick();
        idle();
        // The service stopped itself. The switch and the stored floating-service flag are both
        // off.
        assertTrue(shadowOf(ball).isStoppedBySelf());
        assertFalse(switchView.isChecked());
        assertFalse(Preferences.getInstance(context).isFloatingServiceOn());
        // Destroying the service stops its foreground state, and the ball view is no longer shown.
        controller.destroy();
        assertTrue(shadowOf(ball).isForegroundStopped());
        assertFalse(ball.mFloatView.isShown());
    }

    @Test
    public void failedTranslationsShowTheSourceTextAndNoNetworkShowsNothing() throws Exception {
        switchOn();
        // The stand-in has no English-French pair and answers with an error.
        translateInto("French");
        // With the translation failed, each bubble shows its source text, and the no-connection
        // toast appears.
        assertEquals(2, bubbles());
        assertEquals("Good night", bubbleText(0).getText().toString());
        assertEquals("Thank you", bubbleText(1).getText().toString());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        // The toast is reset and the overlay dismissed, so the offline attempt is judged alone;
        // offline, the reader shows no overlay and only toasts.
        ShadowToast.reset();
        reader.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Start.online(context, false);
        translateInto("Spanish");
        assertNull(reader.overlayLayout);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    private int bubbles() {
        // Returns zero while there is no overlay, so await can poll it before the overlay exists.
        return reader.overlayLayout == null ? 0 : reader.overlayLayout.getChildCount();
    }

    private TextView bubbleText(int i) {
        // The text view of bubble i; the overlay must exist when this is called.
        return reader.overlayLayout.getChildAt(i).findViewById(R.id.tvText);
    }
}
