/*
 * Loads banner and native ads into caller-supplied LinearLayouts, and hides those layouts when ads
 * are removed, cannot be loaded or fail. loadBanner keeps the latest AdView in a field.
 * loadNativeAd hands each loaded ad to populateNativeAd, which keeps the latest NativeAd. destroy,
 * pause and resume act on those two fields. A loaded ad is attached only while the activity is not
 * destroyed, finishing or changing configuration.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.common.AppUtils;
import app.common.Preferences;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NativeAdManager {
    private final Preferences prefs;
    private NativeAd nativeAd;
    private AdView adView;

    /**
     * Created from the constructor's activity and reused for every native ad inflation.
     */
    private final LayoutInflater inflater;

    public NativeAdManager(Activity activity) {
        inflater = LayoutInflater.from(activity);
        prefs = Preferences.getInstance(activity);
    }

    /**
     * Each call creates a new AdView and overwrites the field, so pause, resume and destroy reach
     * only the most recent banner.
     */
    public void loadBanner(Activity activity, LinearLayout layout, String id){
        if (prefs.areAdsRemoved()){
            layout.setVisibility(View.GONE);
            return;
        }
        adView = new AdView(activity);
        adView.setAdUnitId(id);
        adView.setAdSize(AppUtils.getAdSize(activity, layout));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Skips attaching if the activity went away while the request was in flight.
                if (!activity.isDestroyed() && !activity.isFinishing() && !activity.isChangingConfigurations()) {
                    layout.removeAllViews();
                    layout.addView(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failure collapses the layout and is recorded to Crashlytics as a non-fatal
                // exception built from the error text.
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(new Exception(loadAdError.toString()));
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }


    public void loadNativeAd(Activity activity, String id, LinearLayout container, boolean large) {
        // When ads are removed or AppUtils.canLoadAds returns false, the container is emptied and
        // hidden and no request is sent.
        if (prefs.areAdsRemoved() || !AppUtils.canLoadAds(activity)) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        @SuppressLint("MissingPermission")
        AdLoader.Builder builder = new AdLoader.Builder(activity, id);
        // Every native ad this loader delivers goes to populateNativeAd with the same size flag
        // and container.
        builder.forNativeAd(nativeAd -> populateNativeAd(activity, large, container, nativeAd));

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptions.build());

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (container != null) {
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                }
            }
        }).build();

        AdRequest.Builder adRequest;
        // Small ads add a FacebookExtras bundle with setNativeBanner(true) for FacebookAdapter;
        // large ads send a plain request.
        if (!large){
            Bundle bundle = new FacebookExtras()
                    .setNativeBanner(true)
                    .build();
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(FacebookAdapter.class, bundle);
        }else {
            adRequest = new AdRequest.Builder();
        }
        adLoader.loadAd(adRequest.build());
    }

    /**
     * Views are inflated with a null parent and added to the container afterwards, which is why
     * InflateParams is suppressed.
     */
    @SuppressLint("InflateParams")
    private void populateNativeAd(Activity activity, boolean large, LinearLayout adLayout, NativeAd nativeAd) {
        // An ad that arrives after the activity has gone is destroyed straight away and never
        // stored.
        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }
        // Destroys the previously held ad before replacing it, so only one NativeAd is kept at a
        // time.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = nativeAd;
        NativeAdView adView;
        // A layoutStyle of 0 picks the layouts without the _new suffix, and any other value the
        // _new ones. The large flag picks the full-large variant, otherwise the small one.
        if (AppUtils.layoutStyle == 0){
             adView = (NativeAdView) inflater.inflate(large ? R.layout.native_admob_full_large : R.layout.native_admob_small, null);
        }else {
            adView = (NativeAdView) inflater.inflate(large ? R.layout.native_admob_full_large_new : R.layout.native_admob_small_new, null);
        }
        // Set needed native ad assets
        AppUtils.populateNativeAdView(nativeAd, adView);
        // Remove any views from native ad layout
        adLayout.removeAllViews();
        // Add the current native ad view object to our native ad layout
        adLayout.addView(adView);
    }

    //Destroy native and banner ads
    public void destroy() {
        // The fields are not cleared afterwards, so a second call destroys the same objects again;
        // exceptions are printed and swallowed.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null){
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //pause ad
    public void pause() {
        try {
            // Only the banner is paused and resumed; the native ad is left alone.
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //resume ad
    public void resume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
