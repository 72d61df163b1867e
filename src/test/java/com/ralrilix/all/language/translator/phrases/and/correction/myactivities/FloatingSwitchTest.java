/*
 * Exercises the floating-translator switch on both home layouts, which the static
 * AppUtils.layoutStyle selects. FloatingBallTest's helpers set the overlay and accessibility
 * grants, skip the demo and drain the looper. The long test walks one user through the demo, the
 * overlay request, the confirmation dialog, the accessibility request and the relaunch that starts
 * FloatingBallService. reopensWith seeds the saved "service on" flag, relaunches the home screen
 * and checks that the visible control, the saved flag and the started service all agree with the
 * expected state.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services.FloatingBallService;
import com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services.FloatingBallTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppUtils;
import app.common.Preferences;

/** The home screens' floating-translator switch: demo, confirmation, the two permissions, and onResume's reconciling. */
@RunWith(RobolectricTestRunner.class)
public class FloatingSwitchTest {

    /**
     * Runs both before and after each test, so neither the static layout style nor the
     * floating-ball state left by one test leaks into the next; 1 is the value the other test
     * classes restore too.
     */
    @Before
    @After
    public void reset() {
        AppUtils.layoutStyle = 1;
        new FloatingBallTest().reset();
    }

    @Test
    public void switchAsksForOverlayThenAccessibilityBeforeStartingTheBall() throws Exception {
        // Neither permission is granted, so the switch has to ask for both in turn.
        Context context = FloatingBallTest.grant(false, false);
        Activity home = Start.launchHome();
        CompoundButton switchView = home.findViewById(R.id.switch_translation);

        // The first time, the demo plays; its end asks for the overlay permission.
        home.findViewById(R.id.ll_screenTrans).performClick();
        FloatingBallTest.skipDemo(home);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The overlay request is expected with code 1514; the accessibility request later uses
        // 1513, which tells the two results apart.
        assertEquals(1514, request.requestCode);
        // Back without granting it: nothing starts.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertFalse(switchView.isChecked());

        // Later the confirmation comes instead of the demo; "No" with the box ticked asks again.
        home.findViewById(R.id.ll_screenTrans).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's button handling finish before the next request is read.
        FloatingBallTest.idle();
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1514, request.requestCode);

        // Overlay granted: accessibility is asked for next.
        FloatingBallTest.grant(true, false);
        // The result code is still RESULT_CANCELED, so moving on to accessibility shows the screen
        // re-checks the grant itself instead of trusting the returned code.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.getAction());
        assertEquals(1513, request.requestCode);
        assertFalse(switchView.isChecked());

        // Granting accessibility in the settings reopens the home screen, which starts the ball.
        FloatingBallTest.grant(true, true);
        // Only idling follows the grant: the home screen notices it on its own, finishes, and
        // starts a new copy of itself whose flags are exactly FLAG_ACTIVITY_CLEAR_TOP.
        FloatingBallTest.idle();
        assertTrue(home.isFinishing());
        Intent reopen = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reopen.getFlags());
        // Robolectric only records the started intent, so the relaunched screen is built by hand
        // from it; its own startup turns the switch on and starts the service.
        home = Robolectric.buildActivity(MainActivityNew.class, reopen).setup().get();
        switchView = home.findViewById(R.id.switch_translation);
        assertTrue(switchView.isChecked());
        assertTrue(Preferences.getInstance(context).isFloatingServiceOn());
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(FloatingBallService.class.getName(), service.getComponent().getClassName());

        // The box was ticked: the next switch-on goes straight to the permission checks.
        home.findViewById(R.id.ll_screenTrans).performClick();
        assertFalse(switchView.isChecked());
        home.findViewById(R.id.ll_screenTrans).performClick();
        assertTrue(switchView.isChecked());
    }

    @Test
    public void newHomeKeepsTheBallOnlyWhileBothPermissionsHold() throws Exception {
        // Each call is (overlay, accessibility, expected on); the ball survives only when both
        // grants are still present.
        reopensWith(true, true, true);
        reopensWith(false, true, false);
        reopensWith(true, false, false);
    }

    @Test
    public void originalHomeKeepsTheBallOnlyWhileBothPermissionsHold() throws Exception {
        // The original layout shows the state as on/off text in tv_off_on instead of a switch; the
        // @After reset restores 1.
        AppUtils.layoutStyle = 0;
        reopensWith(false, true, false);
        reopensWith(true, false, false);
        // With the ball on, the toggle turns it off.
        Activity home = reopensWith(true, true, true);
        // clickOffOn is the original layout's toggle; one click with the ball on sets the text to
        // the off string and clears the saved flag.
        home.findViewById(R.id.clickOffOn).performClick();
        assertEquals(home.getString(R.string.off), ((TextView) home.findViewById(R.id.tv_off_on)).getText().toString());
        assertFalse(Preferences.getInstance(home).isFloatingServiceOn());
    }

    /** The ball was on; the home screen opens after the user changed the permissions in the settings. */
    private static Activity reopensWith(boolean overlay, boolean accessibility, boolean on) throws Exception {
        Context context = FloatingBallTest.grant(overlay, accessibility);
        // Grants are set and the looper drained before the flag is forced on, so any reaction to
        // the permission change has already settled.
        FloatingBallTest.idle();
        Preferences.getInstance(context).setFloatingServiceOn(true);
        // Clears earlier starts so getNextStartedService below can only see one made by this
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Activity home = Start.launchHome();
        // Reads the visible state from whichever control the current layout has.
        boolean shown = AppUtils.layoutStyle == 1
                ? ((CompoundButton) home.findViewById(R.id.switch_translation)).isChecked()
                : ((TextView) home.findViewById(R.id.tv_off_on)).getText().toString().equals(home.getString(R.string.on));
        assertEquals(on, shown);
        assertEquals(on, Preferences.getInstance(context).isFloatingServiceOn());
        // A service start is expected exactly when the ball stays on.
        assertEquals(on, shadowOf(home).getNextStartedService() != null);
        return home;
    }
}
