/*
 * Walks PermissionsActivity through its whole flow in one test. The demo video plays, the data
 * policy dialog links to PolicyActivity, and consent reveals an action button that asks first for
 * the overlay permission, then for accessibility, and finally closes the screen. Grants are
 * changed with FloatingBallTest.grant, and the screen is then paused and resumed so it reads them
 * again, which ticks the checkboxes and moves the button label on. FloatingBallTest's reset runs
 * around the test so no grant carries over.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.translate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.floatingtranslatorball.services.FloatingBallTest;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.PolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The permissions screen: consent, then the overlay and the accessibility settings in turn. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    @Before
    @After
    public void reset() {
        new FloatingBallTest().reset();
    }

    @Test
    public void asksForOverlayThenAccessibilityThenCloses() {
        // Starts with neither permission granted.
        FloatingBallTest.grant(false, false);
        // Robolectric's MediaPlayer only accepts sources it has media info for; this gives every
        // source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity screen = controller.get();
        // The demo video's surface comes after onResume; the video plays.
        screen.surfaceCreated(screen.videoSurface.getHolder());
        assertTrue(screen.mediaPlayer.isPlaying());
        // The action button stays hidden until the user consents.
        assertEquals(View.GONE, screen.actionButton.getVisibility());

        // The data policy opens in a dialog that links to the privacy policy.
        screen.findViewById(R.id.data_policy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPrivacy).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Consent shows the button, which asks for the overlay permission first.
        screen.findViewById(R.id.buttonAllow).performClick();
        assertEquals(View.VISIBLE, screen.actionButton.getVisibility());
        assertEquals("Permit Draw Over Other Apps", screen.actionButton.getText().toString());
        screen.actionButton.performClick();
        // The overlay settings page is started for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        FloatingBallTest.grant(true, false);
        // Pausing and resuming makes the screen check the grants again, as returning from settings
        // would.
        controller.pause().resume();
        assertTrue(((CheckBox) screen.findViewById(R.id.checkboxOverlay)).isChecked());
        assertEquals("Permit Floating Ball", screen.actionButton.getText().toString());
        // With overlay granted, the button now asks for the accessibility service.
        screen.actionButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.getAction());

        FloatingBallTest.grant(true, true);
        controller.pause().resume();
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxFloatingBall)).isChecked());
        assertEquals("Done", screen.actionButton.getText().toString());
        // With both granted the button reads Done, and tapping it closes the screen.
        screen.actionButton.performClick();
        assertTrue(screen.isFinishing());
    }
}
