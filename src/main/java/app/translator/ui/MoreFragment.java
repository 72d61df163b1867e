/*
 * Shows a menu of five cards and opens the chosen feature in ReplaceFragmentActivity, passing a
 * page number in the FragPos extra. onViewCreated finds every card and registers this fragment as
 * its click listener, then loads a native ad into adFrame. onClick turns the card id into a number
 * from 1 to 5, and openPage starts the activity with it.
 */
package app.translator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import app.base.BaseFragment;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.ReplaceFragmentActivity;

public class MoreFragment extends BaseFragment implements View.OnClickListener
{
    public CardView favouritesCard;
    public CardView phraseBookCard;
    public CardView wordCorrectionCard;
    public CardView historyCard;
    public CardView spellCorrectionCard;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_more, viewGroup, false);
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);
        this.favouritesCard = v.findViewById(R.id.card_favourites);
        // One listener serves all five cards, so onClick tells them apart by view id.
        this.favouritesCard.setOnClickListener(this);
        this.phraseBookCard = v.findViewById(R.id.card_phrase_book);
        this.phraseBookCard.setOnClickListener(this);
        this.wordCorrectionCard = v.findViewById(R.id.card_word_correction);
        this.wordCorrectionCard.setOnClickListener(this);
        this.historyCard = v.findViewById(R.id.card_history);
        this.historyCard.setOnClickListener(this);
        this.spellCorrectionCard = v.findViewById(R.id.card_spell_correction);
        this.spellCorrectionCard.setOnClickListener(this);
        showAd(v);
    }

    // Maps the tapped card to the page position shown by ReplaceFragmentActivity
    @Override
    public void onClick(View view) {
        int pos;
        if (view.getId() == R.id.card_favourites) {
            pos = 1;
        } else if (view.getId() == R.id.card_history) {
            pos = 2;
        } else if (view.getId() == R.id.card_phrase_book) {
            pos = 3;
        } else if (view.getId() == R.id.card_word_correction) {
            pos = 4;
        } else if (view.getId() == R.id.card_spell_correction) {
            pos = 5;
        } else {
            // Clicks from any other view start nothing.
            return;
        }
        openPage(pos);
    }

    public final void openPage(int pos) {
        // The activity is started from the host activity, with the page number as an int extra
        // under the key FragPos.
        Intent intent = new Intent(this.activity, ReplaceFragmentActivity.class);
        intent.putExtra("FragPos", pos);
        this.activity.startActivity(intent);
    }

    public final void showAd(View view) {
        // Passes false as the last loadNativeAd argument, where CameraFragment passes true.
        this.nativeAdManager.loadNativeAd(this.activity, getString(R.string.native_banner_id), (LinearLayout) view.findViewById(R.id.adFrame), false);
    }
}
