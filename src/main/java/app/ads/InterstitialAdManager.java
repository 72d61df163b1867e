/*
 * Loads one full-screen interstitial at a time and shows it on demand. All state lives in static
 * fields, so every caller shares a single cached ad. initializeAndLoad starts the ads SDK and
 * loads the first ad; each load picks the next id from interstitialIds using a counter stored in
 * Preferences. A show stores the caller's AdCloseListener in adCallback. When the ad is dismissed
 * or fails to show, that listener runs and a replacement ad is loaded. When no ad is shown, the
 * show methods call the listener directly, so callers always resume from onAdClosed.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;
import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.common.Preferences;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    /**
     * Static, so the cached ad and the pending listener outlive any single activity; the singleton
     * instance holds no state of its own.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Set just before show and read-then-cleared in the dismiss and failure callbacks.
     */
    private static AdCloseListener adCallback;
    private static Preferences prefs;

    /**
     * With a stored count between 0 and 6, loadInterstitial picks indices 1 to 6, so that method
     * never chooses index 0.
     */
    private static final Integer[] interstitialIds = {
            R.string.splash_interstitial_id,
            R.string.phrases_interstitial_id,
            R.string.sentence_interstitial_id,
            R.string.spell_interstitial_id,
            R.string.translate_interstitial_id,
            R.string.one_interstitial_id,
            R.string.two_interstitial_id
    };

    /**
     * Both values are 5, and both click methods compare them against the same interstitial count
     * in Preferences.
     */
    private static long clickThresholdA = 5;
    private static long clickThresholdB = 5;

    public static InterstitialAdManager getInstance(){
        if(instance == null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * Does nothing for a null context or when ads are removed; otherwise the first load waits for
     * MobileAds.initialize to finish.
     */
    public void initializeAndLoad(final Context context) {
        if (context == null) return;
        prefs = Preferences.getInstance(context);
        if (prefs.areAdsRemoved()) return;
        MobileAds.initialize(context, initializationStatus -> onAdsInitialized(context, initializationStatus));
    }

    private void onAdsInitialized(Context context, InitializationStatus initializationStatus) {
        // Skips loading when an ad is already cached, so repeated initialization does not replace
        // it.
        if (interstitialAd == null) {
            loadInterstitial(context);
        }
    }

    /**
     * Lets the show methods work even if initializeAndLoad was never called.
     */
    private void initPrefs(Context context){
        if (prefs == null){
            prefs = Preferences.getInstance(context);
        }
    }

    private void loadInterstitial(final Context context) {
        try {
            initPrefs(context);
            if (prefs.areAdsRemoved()) return;

            if (interstitialAd == null) {
                // rotate through the interstitial ids, wrapping back to index 1
                if (prefs.getAdIdCount() == interstitialIds.length - 1) {
                    prefs.setAdIdCount(1);
                } else {
                    prefs.setAdIdCount(prefs.getAdIdCount() + 1);
                }
                String adId = context.getString(interstitialIds[prefs.getAdIdCount()]);
                @SuppressLint("MissingPermission")
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                InterstitialAd.load(context, adId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Nothing here retries; within this class, a new load then starts only
                        // from initializeAndLoad.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // The listener is read and cleared before it is called, so a show
                                // started inside onAdClosed can store its own listener without it
                                // being wiped.
                                AdCloseListener callback = adCallback;
                                adCallback = null;
                                callback.onAdClosed();
                                interstitialAd = null;
                                // Reloads using MyApp.getInstance() rather than the activity that
                                // showed the ad.
                                loadInterstitial(MyApp.getInstance());
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                AdCloseListener callback = adCallback;
                                adCallback = null;
                                callback.onAdClosed();
                                interstitialAd = null;
                                loadInterstitial(MyApp.getInstance());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared as soon as the ad appears, so a show request made during
                                // display finds no ad and calls its listener directly.
                                interstitialAd = null;
                            }
                        });
                    }
                });
            }
        }catch (Exception | NoClassDefFoundError | NoSuchFieldError ignored){}
    }

    /**
     * Shows whenever an ad is cached, without reading or changing the click counter.
     */
    public void showInterstitial(Activity activity, AdCloseListener callback){
        initPrefs(activity);
        if (!prefs.areAdsRemoved() && interstitialAd != null) {
            adCallback = callback;
            interstitialAd.show(activity);
        } else {
            callback.onAdClosed();
        }
    }

    public void showInterstitialOnClickA(Activity activity, AdCloseListener callback){
        initPrefs(activity);
        if (!prefs.areAdsRemoved()) {
            // Example: starting at 1, four calls raise the count to 5 and continue at once; the
            // fifth shows the ad and resets the count to 1. If no ad is cached at 5, the count
            // stays at 5, so the next call tries again.
            if (prefs.getInterstitialCount() == clickThresholdA){
                if (interstitialAd != null){
                    prefs.setInterstitialCount(1);
                    adCallback = callback;
                    interstitialAd.show(activity);
                }else {
                    callback.onAdClosed();
                }
            }else{
                prefs.setInterstitialCount(prefs.getInterstitialCount()+1);
                callback.onAdClosed();
            }
        }else {
            callback.onAdClosed();
        }
    }

    /**
     * Same logic and shared counter as showInterstitialOnClickA, compared against clickThresholdB
     * instead.
     */
    public void showInterstitialOnClickB(Activity activity, AdCloseListener callback){
        initPrefs(activity);
        if (!prefs.areAdsRemoved()) {
            if (prefs.getInterstitialCount() == clickThresholdB){
                if (interstitialAd != null){
                    prefs.setInterstitialCount(1);
                    adCallback = callback;
                    interstitialAd.show(activity);
                } else {
                    callback.onAdClosed();
                }
            }else{
                prefs.setInterstitialCount(prefs.getInterstitialCount()+1);
                callback.onAdClosed();
            }
        }else {
            callback.onAdClosed();
        }
    }
}
