/*
 * Shows the category list. onViewCreated loads the categories from the database, binds the views,
 * then calls populateCategories. That method inserts ad placeholders unless ads are removed, uses
 * a two-column grid for style 0 or a single column otherwise, and attaches CategoriesAdapter; an
 * empty list sends the user back instead. The back icon shows an interstitial before leaving in
 * style 0, and in the other style reports to the host activity through the BooleanCallback taken
 * in onCreate.
 */
package app.history;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.ads.InterstitialAdManager;
import app.base.BaseFragment;
import app.callbacks.BooleanCallback;
import app.common.AppUtils;
import app.common.Preferences;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database.DatabaseHolder;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Category;

import java.util.ArrayList;

public class CategoriesFragment extends BaseFragment implements View.OnClickListener {

    public ArrayList<Category> categories;

    public RecyclerView recyclerView;
    public BooleanCallback listener;

    private void goBack() {
        AppUtils.goBack(activity);
    }

    private void scheduleGoBack() {
        // Leaves 100 ms after the interstitial callback; the Handler posts to the looper of the
        // thread that calls this.
        new Handler().postDelayed(this::goBack, 100);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppUtils.layoutStyle == 0 ? R.layout.fragment_categories : R.layout.fragment_categories_new, container, false);
    }

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.mRecyclerView);

        view.findViewById(R.id.layoutHistory).setOnClickListener(this);
        view.findViewById(R.id.backIcon).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty listener makes the root consume taps so they don't fall through to views
        // beneath the fragment.
        view.findViewById(R.id.mainView).setOnClickListener(v -> {
        });


        // Must be loaded before populateCategories runs, since that method reads this field.
        categories = DatabaseHolder.getDatabase(activity).getCategories();

        bindViews(view);
        populateCategories();
    }

    public final void populateCategories() {
        if (categories != null && categories.size() > 0) {

            if (!Preferences.getInstance(activity).areAdsRemoved()) {
                // Insert an ad row at regular intervals between the categories
                for (int i = 4; i <= categories.size(); i += AppUtils.layoutStyle == 0 ? 15 : 10) {
                    categories.add(i, new Category("GoogleAds"));
                }
            }

            if (AppUtils.layoutStyle == 0) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
                // Ad rows span the full width of the grid
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Must test the same marker name as CategoriesAdapter.getItemViewType, or
                        // ad rows would take a single column.
                        if (categories != null && categories.size() > 0 && categories.get(position).name.equals("GoogleAds")) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                });

                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            }
            recyclerView.setAdapter(new CategoriesAdapter(categories, activity, nativeAdManager));
        } else {
            // With no categories the screen is left at once rather than shown empty.
            AppUtils.goBack(activity);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutHistory) {
            AppUtils.openFragment(AppUtils.layoutStyle == 0 ? R.id.mainFrame : R.id.mainFrameNew, AppUtils.layoutStyle == 0 ? new HistoryFragment() : new HistoryFragment(), activity);
        } else if (id == R.id.backIcon) {
            if (AppUtils.layoutStyle == 0) {
                InterstitialAdManager.getInstance().showInterstitial(activity, this::scheduleGoBack);

            } else {
                // With no listener set, the back icon does nothing in this style.
                if (listener != null)
                    listener.onResult(true);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement BooleanCallback, or this cast throws
        // ClassCastException.
        listener = (BooleanCallback) getActivity();

    }


}
