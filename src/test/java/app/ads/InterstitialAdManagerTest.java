/*
 * Drives the shared InterstitialAdManager from the launched home screen and reads the click
 * counter kept in Preferences. It tallies each run of the after-ad callback in closed.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.Preferences;

/** The click counter: every fifth click shows the interstitial, none once ads are removed. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    /**
     * Incremented by every callback, whether or not an ad was shown, so it counts completed
     * clicks.
     */
    int closed;

    @After
    public void reset() {
        Start.forgetSingletons();
    }

    @Test
    public void everyFifthClickShowsTheAdTheHomeLoaded() throws Exception {
        Activity activity = Start.launchHome();
        Preferences prefs = Preferences.getInstance(activity);
        InterstitialAdManager ads = InterstitialAdManager.getInstance();

        for (int click = 1; click <= 4; click++) {
            ads.showInterstitialOnClickA(activity, () -> closed++);
            // The stored count starts at 1, so after click n it reads n + 1. Click 4 leaves 5, the
            // value at which the next click shows the ad.
            assertEquals(click + 1, prefs.getInterstitialCount());
        }
        assertEquals(4, closed);
        // The fifth click shows the ad (the stand-in closes it at once) and starts counting again.
        ads.showInterstitialOnClickA(activity, () -> closed++);
        assertEquals(5, closed);
        assertEquals(1, prefs.getInterstitialCount());

        // Before the next ad has loaded, the fifth click goes on without one and the count stays.
        for (int click = 1; click <= 5; click++) ads.showInterstitialOnClickB(activity, () -> closed++);
        assertEquals(10, closed);
        // Clicks one to four raise the count from 1 to 5. The fifth finds no ad loaded, so it
        // neither shows one nor resets the count, yet still runs the callback.
        assertEquals(5, prefs.getInterstitialCount());

        // With ads removed no click counts.
        prefs.setAdsRemoved(true);
        ads.showInterstitialOnClickA(activity, () -> closed++);
        assertEquals(11, closed);
        assertEquals(5, prefs.getInterstitialCount());
    }
}
