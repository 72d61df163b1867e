package app.base;

import android.os.Bundle;

import app.common.AppUtils;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationFetcher;

/**
 * Adds a TranslationFetcher, created only when AppUtils.isWebTranslate() is true, and cancels it
 * on destroy.
 */
public abstract class AdFragment extends BaseFragment {

    public TranslationFetcher interstitialAds;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is null when fetching was disabled at creation.
        if (interstitialAds != null) {
            interstitialAds.cancel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isWebTranslate()) {
            this.interstitialAds = new TranslationFetcher();
        }
    }
}
