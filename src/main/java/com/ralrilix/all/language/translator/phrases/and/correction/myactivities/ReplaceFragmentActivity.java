/*
 * Hosts one feature fragment in mainFrameNew, chosen by the integer "FragPos" intent extra, with a
 * banner ad in banner_container. onBackPressed and onResult share one back-stack check: while at
 * least two entries exist the top one is popped, otherwise the activity finishes. The system back
 * path always goes through an interstitial, while onResult shows one only when its flag is true.
 * Both paths swallow any exception thrown during this handling.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.callbacks.BooleanCallback;
import app.ads.InterstitialAdManager;
import app.common.AppUtils;
import app.base.BaseActivity;
import app.history.CategoriesFragment;
import app.translator.language.phrases.grammar.correction.tools.main.sentence.SentenceCheckFragment;
import spell.correct.ui.SpellCorrectFragment;
import app.history.ui.HistoryFragment;

public class ReplaceFragmentActivity extends BaseActivity implements BooleanCallback {
    public Bundle extras;
    /**
     * Defaults to 0; getInt also yields 0 when extras exist without a FragPos key, so that value
     * and anything outside 1 to 5 reach AppUtils.openFragment with fragment still null.
     */
    public int fragPos;

    @Override
    public void onResult(boolean isAdShown) {
        try {
            FragmentManager fm = activity
                    .getSupportFragmentManager();
            int backStack = fm.getBackStackEntryCount();

            // Pops only with two or more entries and a fragment in mainFrameNew. For example,
            // backStack 2 pops, while backStack 1 or 0 finishes the activity.
            if (backStack > 0 && fm.findFragmentById(R.id.mainFrameNew) != null && backStack != 1) {
                fm.popBackStack();
            } else {
                finishWithOptionalAd(isAdShown);
            }
        } catch (Exception ignored) {
        }

    }

    public void finishWithAd() {
        // finish is handed to showInterstitial as a callback rather than called here, so the
        // moment of closing depends on when the manager runs it.
        InterstitialAdManager.getInstance().showInterstitial(activity, this::finish);
    }

    public void finishWithOptionalAd(boolean showAd) {
        if (showAd) {
            InterstitialAdManager.getInstance().showInterstitial(activity, this::finish);
        } else {
            finish();
        }
    }

    public final void loadBanner() {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // activity and nativeAdManager are inherited from BaseActivity; the ad unit id comes from
        // the banner_id string resource.
        nativeAdManager.loadBanner( activity, adContainer, getString(R.string.banner_id));
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            int backStack = fm.getBackStackEntryCount();

            if (backStack > 0 && fm.findFragmentById(R.id.mainFrameNew) != null && backStack != 1) {
                fm.popBackStack();
            } else {
                finishWithAd();
            }
        } catch (Exception ignored) {
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_fragment);

        extras = getIntent().getExtras();
        Fragment fragment = null;

        if (extras != null) {
            fragPos = extras.getInt("FragPos");
        }

        // Runs before the switch, so the banner request is made whichever fragment is chosen.
        loadBanner();

        switch (fragPos) {
            case 1:
                fragment = HistoryFragment.newInstance("favourites");
                break;
            case 2:
                fragment = HistoryFragment.newInstance("history");
                break;
            case 3:
                fragment = new CategoriesFragment();
                break;
            case 4:
                fragment = new SentenceCheckFragment();
                break;
            case 5:
                fragment = new SpellCorrectFragment();
                break;
        }

        AppUtils.openFragment(R.id.mainFrameNew, fragment, activity);
    }
}
