/*
 * Finds the AppOpenManager that MyApp registered as an activity lifecycle callback and calls its
 * onStart directly, as a return to the foreground would. The appOpenAd field tells what happened.
 * After the first start an ad is loaded. With the pager on item 2, or with ads removed, the same
 * ad stays. Otherwise it is shown and the field is cleared.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.adscontroller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.MainActivityNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;


/** The app-open ad that MyApp sets up: shown when the app comes back, not over the camera tab. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    @After
    public void reset() {
        Start.forgetSingletons();
    }

    /** The manager MyApp registered with the application. */
    static AppOpenManager manager() throws Exception {
        // Application keeps its lifecycle callbacks in a private list, read here by reflection;
        // the method returns null if no AppOpenManager is among them.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        for (Object callback : (List<?>) callbacks.get(MyApp.getInstance())) {
            if (callback instanceof AppOpenManager) return (AppOpenManager) callback;
        }
        return null;
    }

    @Test
    public void returningToForegroundShowsTheAdExceptOverCameraTabOrWithAdsRemoved() throws Exception {
        MainActivityNew home = (MainActivityNew) Start.launchHome();
        AppOpenManager manager = manager();
        assertSame(home, manager.currentActivity);
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd ad = manager.appOpenAd;
        assertNotNull(ad);

        home.viewPager.setCurrentItem(2, false);
        manager.onStart();
        assertSame(ad, manager.appOpenAd);

        home.viewPager.setCurrentItem(0, false);
        home.prefs.setAdsRemoved(true);
        manager.onStart();
        assertSame(ad, manager.appOpenAd);

        home.prefs.setAdsRemoved(false);
        manager.onStart();
        // Shown: the stand-in dismisses it at once and the manager lets it go to load the next.
        assertNull(manager.appOpenAd);
    }
}
