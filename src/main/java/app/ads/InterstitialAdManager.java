package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;
import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.common.Preferences;
import d.d.b.b.a.c0.b_2;
import d.d.b.b.a.e0.a;
import d.d.b.b.a.f_2;
import d.d.b.b.a.p;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private static a interstitialAd;

    private static AdCloseListener adCallback;
    private static Preferences prefs;

    private static final Integer[] interstitialIds = {
            R.string.splash_interstitial_id,
            R.string.phrases_interstitial_id,
            R.string.sentence_interstitial_id,
            R.string.spell_interstitial_id,
            R.string.translate_interstitial_id,
            R.string.one_interstitial_id,
            R.string.two_interstitial_id
    };

    private static long clickThresholdA = 5;
    private static long clickThresholdB = 5;

    public static InterstitialAdManager getInstance(){
        if(instance == null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void requestConsentAndLoad(final Context context) {
        if (context == null) return;
        prefs = Preferences.getInstance(context);
        if (prefs.areAdsRemoved()) return;
        p.a(context, consentResult -> onConsentReady(context, consentResult));
    }

    private void onConsentReady(Context context, b_2 consentResult) {
        if (interstitialAd == null) {
            loadInterstitial(context);
        }
    }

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
                f_2 adRequest = new f_2.a()
                        .c();

                a.a(context, adId, adRequest, new d.d.b.b.a.e0.b_2() {
                    @Override
                    public void a(@NonNull d.d.b.b.a.m loadAdError) {
                        super.a(loadAdError);
                        setInterstitialAd(null);
                    }

                    @Override
                    public void b(@NonNull a ad) {
                        super.b(ad);
                        setInterstitialAd(ad);
                        getInterstitialAd().b(new d.d.b.b.a.l() {
                            @Override
                            public void a() {
                                super.a();
                                getCallback().onAdClosed();
                                setInterstitialAd(null);
                                reloadAd(InterstitialAdManager.this, MyApp.getInstance());
                            }

                            @Override
                            public void b(@NonNull d.d.b.b.a.a adError) {
                                super.b(adError);
                                getCallback().onAdClosed();
                                setInterstitialAd(null);
                                reloadAd(InterstitialAdManager.this, MyApp.getInstance());
                            }

                            @Override
                            public void d() {
                                super.d();
                                setInterstitialAd(null);
                            }
                        });
                    }
                });
            }
        }catch (Exception | NoClassDefFoundError | NoSuchFieldError ignored){}
    }

    public void showInterstitial(Activity activity, AdCloseListener callback){
        adCallback = callback;
        initPrefs(activity);
        if (!prefs.areAdsRemoved() && interstitialAd != null) {
            interstitialAd.d(activity);
        } else {
            callback.onAdClosed();
        }
    }

    public void showInterstitialOnClickA(Activity activity, AdCloseListener callback){
        adCallback = callback;
        initPrefs(activity);
        if (!prefs.areAdsRemoved()) {
            if (prefs.getInterstitialCount() == clickThresholdA){
                if (interstitialAd != null){
                    prefs.setInterstitialCount(1);
                    interstitialAd.d(activity);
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

    public void showInterstitialOnClickB(Activity activity, AdCloseListener callback){
        adCallback = callback;
        initPrefs(activity);
        if (!prefs.areAdsRemoved()) {
            if (prefs.getInterstitialCount() == clickThresholdB){
                if (interstitialAd != null){
                    prefs.setInterstitialCount(1);
                    interstitialAd.d(activity);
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

    private static a setInterstitialAd(a interstitialAd) {
        InterstitialAdManager.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    private static a getInterstitialAd() {
        return interstitialAd;
    }

    private static AdCloseListener getCallback() {
        return adCallback;
    }

    private static void reloadAd(InterstitialAdManager adManager, Context context){
        adManager.loadInterstitial(context);
    }
}
