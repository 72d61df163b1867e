/*
 * Shows sentence checking and spell correction as two swipeable ViewPager2 pages, with two text
 * tabs styled to mark the active page and a banner ad below. Tab taps and page swipes both lead to
 * updateTabs, so the styling follows either way of changing page. Leaving by system back or the
 * back icon goes through showAdThenClose, which hands closeAfterDelay to the interstitial manager;
 * that in turn posts finish 100 ms later. setupViewPager looks views up, so it must run after
 * setContentView.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.fragment.app.FragmentActivity;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.callbacks.BooleanCallback;
import app.ads.InterstitialAdManager;
import app.base.BaseActivity;
import app.translator.language.phrases.grammar.correction.tools.main.sentence.SentenceCheckFragment;
import spell.correct.ui.SpellCorrectFragment;

public class SentenceAndSpellCheckingActivity extends BaseActivity implements View.OnClickListener, BooleanCallback {
    public TextView sentenceTab,spellTab;
    public ViewPager2 viewPager;

    private void closeActivity()
    {
        // Any exception from finish is swallowed, so a late close cannot crash the app.
        try{
            finish();
        }catch (Exception e){}
    }

    private void closeAfterDelay()
    {
        // The no-argument Handler binds to the calling thread's looper; finish runs 100 ms after
        // the ad callback instead of inside it.
        new Handler().postDelayed(this::closeActivity,100);
    }

    /**
     * Required by BooleanCallback; the ad outcome is ignored here, because closing is driven by
     * the callback given to showInterstitial.
     */
    @Override
    public void onResult(boolean isAdShown) {
    }

    /**
     * Static, so the adapter keeps no hidden reference to an activity instance;
     * FragmentStateAdapter asks createFragment for each page only when that page is needed.
     */
    public static class SentenceSpellPagerAdapter extends FragmentStateAdapter {
        public SentenceSpellPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Must match the cases in createFragment: positions 0 and 1.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return new SentenceCheckFragment();
                case 1:
                    return new SpellCorrectFragment();
                default:
                    // Not reached while getItemCount returns 2.
                    return null;
            }
        }
    }

    // Function to update tab appearance based on the selected tab
    public void updateTabs(int selectedPosition) {
        // Whichever tab is active gets bg_sentence_check with white text and the other gets
        // bg_spell_check with black, so these drawables act as selected and unselected styles.
        // Positions other than 0 or 1 change neither tab.
        if (selectedPosition == 0) {
            // Sentence tab selected
            sentenceTab.setBackgroundResource(R.drawable.bg_sentence_check);
            sentenceTab.setTextColor(Color.WHITE);

            spellTab.setBackgroundResource(R.drawable.bg_spell_check);
            spellTab.setTextColor(Color.BLACK);
        } else if (selectedPosition == 1) {
            // Spell tab selected
            spellTab.setBackgroundResource(R.drawable.bg_sentence_check);
            spellTab.setTextColor(Color.WHITE);

            sentenceTab.setBackgroundResource(R.drawable.bg_spell_check);
            sentenceTab.setTextColor(Color.BLACK);
        }
    }

    public final void setupViewPager() {
        viewPager = findViewById(R.id.viewPager2);
        sentenceTab = findViewById(R.id.tv_sentece_check);
        sentenceTab.setOnClickListener(this);
        spellTab = findViewById(R.id.tv_spell_check);
        ImageView ic_back =findViewById(R.id.ic_back);
        spellTab.setOnClickListener(this);
        ic_back.setOnClickListener(this);


        // Set up the pager adapter
        SentenceSpellPagerAdapter adapter = new SentenceSpellPagerAdapter(activity);
        viewPager.setAdapter(adapter);

        // Update the tabs from the pager callback
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // updateTabs also runs from this override of onPageSelected with the page position, so the tab
            // styling follows page changes as well as taps.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTabs(position);
            }
        });

    }


    public final void loadBanner() {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        nativeAdManager.loadBanner( activity, adContainer, getString(R.string.banner_id));
    }

    /**
     * Uses this instead of activity, unlike loadBanner.
     */
    public final void showAdThenClose() {
        InterstitialAdManager.getInstance().showInterstitial(this, this::closeAfterDelay);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish is skipped and closing happens
        // only through the ad callback path.
        showAdThenClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_and_spell_checking);
        setupViewPager();
        // Called after setupViewPager, so the pager is configured before the banner request is
        // made.
        loadBanner();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_sentece_check) {
            // onPageSelected may run updateTabs again with the same position, which is harmless
            // because the styling it applies is identical.
            updateTabs(0);
            viewPager.setCurrentItem(0, false); // Set current item to the first tab without smooth scroll
        } else if (view.getId() == R.id.tv_spell_check) {
            updateTabs(1);
            viewPager.setCurrentItem(1, false); // Set current item to the second tab without smooth scroll
        }else if (view.getId() == R.id.ic_back) {
            showAdThenClose();
        }
    }

}
