/*
 * Checks PremiumActivity's three actions on fresh screens: the privacy row starts PolicyActivity,
 * continue finishes with RESULT_OK and a true purchase extra, and the close icon finishes with
 * RESULT_CANCELED.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.translate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The premium screen: continue answers "purchase", privacy opens the policy, close just closes. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    @Test
    public void continuePrivacyAndClose() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.rlPrivacy).performClick();
        assertEquals(PolicyActivity.class.getName(),
                shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        premium.findViewById(R.id.btn_continue).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        assertTrue(shadowOf(premium).getResultIntent().getBooleanExtra("purchase", false));
        assertTrue(premium.isFinishing());

        // A second screen is built because the first is already finishing after continue.
        PremiumActivity closed = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        closed.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());
        // RESULT_CANCELED is also what an activity reports when it never sets a result, so this
        // holds whether or not close sets one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }
}
