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
import com.google.android.gms.ads.nativead.NativeAdView;

import app.common.AppUtils;
import app.common.Preferences;
import d.d.a.d.h.a;
import d.d.b.b.a.c_2;
import d.d.b.b.a.e_2;
import d.d.b.b.a.f_2;
import d.d.b.b.a.g0.b_2;
import d.d.b.b.a.i_2;
import d.d.b.b.a.m;
import d.d.b.b.a.w;
import d.d.d.m.g_2;

public class NativeAdManager {
    private final Preferences prefs;
    private b_2 nativeAd;
    private i_2 adView;

    private final LayoutInflater inflater;

    public NativeAdManager(Activity activity) {
        inflater = LayoutInflater.from(activity);
        prefs = Preferences.getInstance(activity);
    }

    public void loadBanner(Activity activity, LinearLayout layout, String id){
        if (prefs.areAdsRemoved()){
            layout.setVisibility(View.GONE);
            return;
        }
        adView = new i_2(activity);
        adView.setAdUnitId(id);
        adView.setAdSize(AppUtils.getAdSize(activity, layout));
        adView.setAdListener(new c_2() {
            @Override
            public void p() {
                super.p();
                if (!activity.isDestroyed() && !activity.isFinishing() && !activity.isChangingConfigurations()) {
                    layout.removeAllViews();
                    layout.addView(adView);
                }
            }

            @Override
            public void l(@NonNull m i) {
                super.l(i);
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
                g_2.a().c(new Exception(i.toString()));
            }
        });
        f_2 adRequest = new f_2.a()
                .c();
        adView.b(adRequest);
    }


    public void loadNativeAd(Activity activity, String id, LinearLayout container, boolean large) {
        if (prefs.areAdsRemoved() || !AppUtils.canLoadAds(activity)) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        @SuppressLint("MissingPermission")
        e_2.a builder = new e_2.a(activity, id);
        builder.c(nativeAd -> populateNativeAd(activity, large, container, nativeAd));

        w videoOptions = new w.a().b(true).a();
        d.d.b.b.a.g0.c_2.a adOptions = new d.d.b.b.a.g0.c_2.a().g(videoOptions);
        builder.g(adOptions.a());

        e_2 adLoader = builder.e(new c_2() {
            @Override
            public void l(@NonNull m i) {
                super.l(i);
                if (container != null) {
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                }
            }
        }).a();

        f_2.a adRequest;
        if (!large){
            Bundle bundle = new a()
                    .b(true)
                    .a();
            adRequest = new f_2.a()
                    .b(FacebookAdapter.class, bundle);
        }else {
            adRequest = new f_2.a();
        }
        adLoader.a(adRequest.c());
    }

    @SuppressLint("InflateParams")
    private void populateNativeAd(Activity activity, boolean large, LinearLayout adLayout, b_2 nativeAd) {
        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
            nativeAd.a();
            return;
        }
        if (this.nativeAd != null) {
            this.nativeAd.a();
        }
        this.nativeAd = nativeAd;
        NativeAdView adView;
        if (AppUtils.nativeAdLayoutType == 0){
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
        try {
            if (nativeAd != null) {
                nativeAd.a();
            }
            if (adView != null){
                adView.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //pause ad
    public void pause() {
        try {
            if (adView != null) {
                adView.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //resume ad
    public void resume() {
        try {
            if (adView != null) {
                adView.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
