/*
 * Opens SentenceAndSpellCheckingActivity from the original home screen's tile, as a user would,
 * and drives its two tab buttons over one ViewPager. A tab click moves the pager to its page and
 * recolours both tabs, white for the selected tab and black for the other. The back icon finishes
 * the screen only after a 100 ms delay.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import app.common.AppUtils;

/** The original UI's sentence and spell check screen: two tabs over one pager, back through the ad. */
@RunWith(RobolectricTestRunner.class)
public class SentenceAndSpellCheckingActivityTest {
    @After
    public void restore() {
        AppUtils.layoutStyle = 1;
    }

    @Test
    public void tabsSwitchBetweenSentenceAndSpellCheckAndBackCloses() throws Exception {
        // Only the original layout has the layoutSentenceCorrection tile; the @After method
        // restores 1.
        AppUtils.layoutStyle = 0;
        Activity home = Start.launchHome();
        home.findViewById(R.id.layoutSentenceCorrection).performClick();
        // visible() attaches the window so the isShown checks reflect what is really displayed,
        // and the idle lets the pager create its first page.
        SentenceAndSpellCheckingActivity screen = Robolectric.buildActivity(SentenceAndSpellCheckingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.viewPager.getCurrentItem());
        assertTrue(screen.findViewById(R.id.tvCheck).isShown());

        // Page 1 holds btnConvertTtS and page 0 holds tvCheck, so each isShown check confirms
        // which page is on screen.
        screen.spellTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        assertEquals(Color.WHITE, screen.spellTab.getCurrentTextColor());
        assertEquals(Color.BLACK, screen.sentenceTab.getCurrentTextColor());
        assertTrue(screen.findViewById(R.id.btnConvertTtS).isShown());

        // No idle is needed here: the page index and colours change within the click itself.
        screen.sentenceTab.performClick();
        assertEquals(0, screen.viewPager.getCurrentItem());
        assertEquals(Color.WHITE, screen.sentenceTab.getCurrentTextColor());

        // Right after the click the screen is not yet finishing; it finishes only once the looper
        // has advanced past the 100 ms delay.
        screen.findViewById(R.id.ic_back).performClick();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
    }
}
