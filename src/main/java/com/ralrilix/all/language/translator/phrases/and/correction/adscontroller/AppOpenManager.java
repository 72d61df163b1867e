/*
 * Shows an app-open ad when the whole process comes back to the foreground. Activity callbacks
 * record the current activity and flag whether it is the splash, crop or OCR screen. The process
 * ON_START event reads those flags and the ads-removed preference, then either shows the cached ad
 * or loads a new one. A loaded ad stays usable for four hours after loadTime. Dismissing it clears
 * the reference and starts the next load.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.adscontroller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.canhub.cropper.CropImageActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.MainActivityNew;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.SplashActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.translate.activities.OcrActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.common.Preferences;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    public AppOpenAd appOpenAd = null;
    /**
     * Static, so every instance shares it. It is set when the ad appears and cleared on dismiss,
     * which blocks a second show while one is on screen.
     */
    public static boolean isShowingAd = false;
    /**
     * Epoch milliseconds of the last successful load; it stays 0 until an ad loads.
     */
    public long loadTime = 0;
    public final MyApp myApp;
    public Activity currentActivity;
    public boolean isSplashShowing = false;
    public boolean isCropShowing = false;
    public boolean isOcrShowing = false;


    /**
     * Creating the object is what turns the feature on, because the constructor hooks into both
     * the activity callbacks and the process lifecycle.
     */
    public AppOpenManager(MyApp myApp) {
        this.myApp = myApp;
        this.myApp.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public void loadAd() {
        // Do not load an ad if an unused one is still valid.
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        // The ad is kept so showAdIfAvailable can use it later; the callback below
                        // is attached before the first show.
                        appOpenAd = ad;
                        appOpenAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Set the reference to null so isAdAvailable() returns false.
                                        appOpenAd = null;
                                        isShowingAd = false;
                                        // Starts the next load right after dismissal, so an ad is
                                        // ready for the next return to the foreground.
                                        loadAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        isShowingAd = true;
                                    }
                                });
                        // Stamped after the ad is stored; isAdAvailable measures the four-hour
                        // window from this time.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load leaves no ad, so the next foreground event tries loadAd
                        // again.
                        appOpenAd = null;
                    }
                };
        AdRequest request = createAdRequest();
        String AppOpenID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        AppOpenAd.load(
                myApp, AppOpenID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public final AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // The ad must exist and be less than 4 hours old.
        return appOpenAd != null && isLoadTimeWithin(4);
    }

    /**
     * If an ad is already on screen or none is usable, this loads instead. loadAd returns early
     * while the cached ad is still valid, so nothing happens during a show.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            appOpenAd.show(currentActivity);
        } else {
            loadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!isSplashShowing && !isCropShowing && !isOcrShowing) {
            // The ads-removed preference is checked on each foreground event, so turning ads off
            // takes effect without a restart.
            if (Preferences.getInstance(currentActivity).areAdsRemoved()) {
                // Do not show app open ad
                return;
            }
            // No ad is shown while the main screen has its OCR tab selected.
            if (currentActivity instanceof MainActivityNew && ((MainActivityNew) currentActivity).isOcrTabSelected()) {
                return;
            }
            showAdIfAvailable();
        }
    }



    /**
     * Example: numHours 4 gives a limit of 3600000 * 4 = 14400000 ms. An ad loaded 3 hours ago is
     * 10800000 ms old, which is under the limit, so this returns true. While loadTime is still 0,
     * the difference is the whole epoch time, so the result is false.
     */
    public final boolean isLoadTimeWithin(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        // The flags are recomputed on both start and resume, so at most one of the three is true
        // at a time.
        isSplashShowing = activity instanceof SplashActivity;
        isCropShowing = activity instanceof CropImageActivity;
        isOcrShowing = activity instanceof OcrActivity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
        isSplashShowing = activity instanceof SplashActivity;
        isCropShowing = activity instanceof CropImageActivity;
        isOcrShowing = activity instanceof OcrActivity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears the activity and all three flags; the next start or resume sets them again.
        currentActivity = null;
        isSplashShowing = false;
        isCropShowing = false;
        isOcrShowing = false;
    }

}
