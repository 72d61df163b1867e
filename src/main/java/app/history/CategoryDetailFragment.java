/*
 * Shows the entries of one category. newInstance packs the category id and name into arguments;
 * onViewCreated reads them back, sets the title and fills the list with the idioms the database
 * returns for that id. Each row shows a bold coloured title over HTML text, with the colour chosen
 * by layoutStyle. Tapping a row opens DetailFragment with that entry and the category name.
 * Without arguments, the list gets no adapter.
 */
package app.history;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.base.BaseFragment;
import app.common.AppUtils;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database.DatabaseHolder;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Category;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.CategoryItem;

import java.util.ArrayList;

public class CategoryDetailFragment extends BaseFragment {

    public String categoryName;
    public RecyclerView recyclerView;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * the state travels in the arguments.
     */
    public CategoryDetailFragment() {
    }

    /**
     * These keys must match the ones read back in onViewCreated. The name is kept so it can be passed on to
     * DetailFragment.
     */
    public static CategoryDetailFragment newInstance(Category category) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle args = new Bundle();
        args.putInt("CatID", category.id);
        args.putString("CatName", category.name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Style 0 puts a background image on the whole screen; the other style colours only the
        // header.
        if (AppUtils.layoutStyle == 0) {
            view.findViewById(R.id.mainView).setBackgroundResource(R.drawable.iv_translator_bg);
        } else {
            view.findViewById(R.id.head).setBackgroundColor(ContextCompat.getColor(activity, R.color.colorbg_new));
        }
        TextView titleTV = view.findViewById(R.id.txtTitle);


        view.findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.goBack(activity);
            }
        });

        // An empty listener makes the root consume taps so they don't reach the fragment
        // underneath.
        view.findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final Bundle args = getArguments();
        recyclerView = (RecyclerView) view.findViewById(R.id.lstList);

        // Arguments are missing only when the fragment was built without newInstance; nothing is
        // then loaded.
        if (args != null) {
            categoryName = args.getString("CatName");
            titleTV.setText(categoryName);
            // getInt yields 0 when CatID is absent.
            int id = args.getInt("CatID");
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The database query takes the category id as a string.
            recyclerView.setAdapter(new SubCategoryAdapter(DatabaseHolder.getDatabase(activity).getIdioms(Integer.toString(id))));
        }


    }

    public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * getItemCount calls size on this directly, so it must not be null.
         */
        public ArrayList<CategoryItem> items;


        public SubCategoryAdapter(ArrayList<CategoryItem> categoryItems) {
            items = categoryItems;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubCategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.categories_two_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SubCategoryViewHolder subCategoryViewHolder = (SubCategoryViewHolder) holder;
            final CategoryItem categoryItem = items.get(position);
            if (AppUtils.layoutStyle == 0) {
                // The title is placed into the HTML unescaped, so markup in a title is rendered;
                // only the colour differs between the styles.
                subCategoryViewHolder.topText.setText(Html.fromHtml("<b><font color='#049094'>" + categoryItem.title + "</font></b>"));
            } else {
                subCategoryViewHolder.topText.setText(Html.fromHtml("<b><font color='#606AE1'>" + categoryItem.title + "</font></b>"));
            }

            // The body text is parsed as HTML too.
            subCategoryViewHolder.bottomText.setText(Html.fromHtml(categoryItem.text));


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The listener is set once per holder and reads the position at tap time, so it opens the
         * item the row currently shows.
         */
        public class SubCategoryViewHolder extends RecyclerView.ViewHolder {

            public TextView topText;
            public TextView bottomText;

            public SubCategoryViewHolder(View itemView) {
                super(itemView);
                topText = itemView.findViewById(R.id.toptext);
                bottomText = itemView.findViewById(R.id.bottomtext);
                itemView.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // categoryName is the field set in onViewCreated, so every row passes the
                        // same name along; the fragment and activity conditionals give the same
                        // value either way, and only the container id depends on layoutStyle.
                        AppUtils.openFragment(AppUtils.layoutStyle == 0 ? R.id.mainFrame : R.id.mainFrameNew, AppUtils.layoutStyle == 0 ? DetailFragment.newInstance(items.get(getAdapterPosition()), categoryName) : DetailFragment.newInstance(items.get(getAdapterPosition()), categoryName), AppUtils.layoutStyle == 0 ? activity : activity);
                    }
                });
            }
        }
    }

}
