/*
 * Ties an optional translation fetcher to the fragment's lifetime, on top of the base fragment's
 * ad manager and database setup.
 */
package app.base;

import android.os.Bundle;

import app.common.AppUtils;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationFetcher;

/**
 * Adds a TranslationFetcher, created only when AppUtils.isWebTranslate() is true, and cancels it
 * on destroy.
 */
public abstract class AdFragment extends BaseFragment {

    public TranslationFetcher translationFetcher;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when web translation was off at creation, so the check keeps onDestroy from
        // failing.
        if (translationFetcher != null) {
            translationFetcher.cancel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isWebTranslate()) {
            this.translationFetcher = new TranslationFetcher();
        }
    }
}
