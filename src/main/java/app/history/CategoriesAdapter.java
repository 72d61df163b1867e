/*
 * Backs a category list in which some entries are placeholder Category objects named "GoogleAds".
 * Those rows become ad holders that load a native ad, and the rest become category rows showing
 * the name and an icon chosen from the category id. AppUtils.layoutStyle decides the visuals: 0
 * uses the first row layouts and getIconRes, while any other value uses the "_new" layouts, a
 * tinted outline and getIconResNew. The list is held by reference, so placeholders the caller
 * inserted before building the adapter are what produce ad rows. Tapping a category row opens
 * CategoryDetailFragment for that entry.
 */
package app.history;

import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.ads.NativeAdManager;
import app.common.AppUtils;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Category;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; adapter positions index straight into it, ad placeholders
     * included.
     */
    public final ArrayList<Category> categories;
    public final AppCompatActivity context;
    public GradientDrawable cardBackground;

    /**
     * Supplied by the fragment; each ad row asks it for a native ad whenever that row is bound.
     */
    public final NativeAdManager adLoader;

    public CategoriesAdapter(ArrayList<Category> categories, AppCompatActivity context, NativeAdManager adLoader) {
        this.categories = categories;
        this.context = context;

        cardBackground = new GradientDrawable();

        this.adLoader = adLoader;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so the create and bind methods are never reached
        // for it.
        if (categories != null && categories.size() > 0)
            return categories.size();
        else
            return 0;

    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an ad row and 2 a category row. onCreateViewHolder picks the holder class
        // from this value and onBindViewHolder casts according to it, so all three must agree.
        if (categories.get(position).name.equals("GoogleAds")) {
            return 1;
        }
        return 2;
    }

    /**
     * The layout is chosen from two inputs: view type 1 or 2, and layoutStyle 0 or any other
     * value. Inflating with attachToRoot false lets the RecyclerView attach the row itself while
     * taking layout params from parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            if (AppUtils.layoutStyle == 0) {
                return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_add_row, parent, false));
            } else {
                return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_add_row_new, parent, false));
            }
        } else {
            if (AppUtils.layoutStyle == 0) {
                return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.categories_one_row, parent, false));
            } else {
                return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.categories_one_row_new, parent, false));
            }


        }

    }

    /**
     * Ad rows call loadAd on every bind, so a recycled ad holder requests a fresh ad each time it
     * is rebound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any holder that is not type 1 is cast to CategoryViewHolder. This stays valid only while
        // onCreateViewHolder creates AdViewHolder for type 1 alone.
        if (holder.getItemViewType() == 1) {

            ((AdViewHolder) holder).loadAd();
        } else {


            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            Category category = categories.get(position);
            // Names are parsed as HTML, so any markup in a name is rendered rather than shown as
            // text.
            categoryViewHolder.topText.setText(Html.fromHtml(category.name));

            // Style 0 only sets the icon; the outline and divider work below belongs to the other
            // style alone.
            if (AppUtils.layoutStyle == 0) {
                AppUtils.loadImage(categoryViewHolder.icon, getIconRes(category.id));
            } else {
                // In this style iconRes is read as a color resource id, and that one color tints
                // both the outline and the divider line.
                int color = ContextCompat.getColor(context, categories.get(position).iconRes);
                // Setting bg_more_1 first is what makes the next line's GradientDrawable cast
                // valid; that resource must stay a shape drawable.
                holder.itemView.findViewById(R.id.ll_back_row).setBackgroundResource(R.drawable.bg_more_1);
                GradientDrawable drawable = (GradientDrawable) holder.itemView.findViewById(R.id.ll_back_row).getBackground();
                // setStroke takes its width in pixels, and getDimension already returns the corner
                // radius converted to pixels.
                drawable.setStroke(2, color);
                drawable.setCornerRadius(context.getResources().getDimension(R.dimen._8sdp));
                holder.itemView.findViewById(R.id.ll_back_row).setBackground(drawable);
                holder.itemView.findViewById(R.id.view_line).setBackgroundColor(color);
                AppUtils.loadImage(categoryViewHolder.icon, getIconResNew(category.id));


            }

        }
    }

    /**
     * Maps category ids 1 to 31 to icons for layout style 0, each id once, though the cases are
     * listed in swapped pairs; any other id falls back to ic_copy.
     */
    public final int getIconRes(int id) {
        switch (id) {
            case 1:
                return R.drawable.ic_age;
            case 3:
                return R.drawable.ic_clothes;
            case 4:
                return R.drawable.ic_colors;
            case 2:
                return R.drawable.ic_animal;
            case 6:
                return R.drawable.ic_death;
            case 5:
                return R.drawable.ic_crime;
            case 8:
                return R.drawable.ic_furniture;
            case 7:
                return R.drawable.ic_food;
            case 10:
                return R.drawable.ic_health;
            case 9:
                return R.drawable.ic_general;
            case 12:
                return R.drawable.ic_law;
            case 11:
                return R.drawable.ic_home;
            case 14:
                return R.drawable.ic_love;
            case 13:
                return R.drawable.ic_life;
            case 16:
                return R.drawable.ic_money;
            case 15:
                return R.drawable.ic_men_women;
            case 18:
                return R.drawable.ic_names;
            case 17:
                return R.drawable.ic_music;
            case 20:
                return R.drawable.ic_numbers;
            case 19:
                return R.drawable.ic_nature;
            case 22:
                return R.drawable.ic_relation_ship;
            case 21:
                return R.drawable.ic_parts_of_bodies;
            case 24:
                return R.drawable.ic_sexuality;
            case 23:
                return R.drawable.ic_religion;
            case 26:
                return R.drawable.ic_science;
            case 25:
                return R.drawable.ic_sports;
            case 28:
                return R.drawable.ic_travel;
            case 27:
                return R.drawable.ic_time;
            case 30:
                return R.drawable.ic_weather;
            case 29:
                return R.drawable.ic_war;
            case 31:
                return R.drawable.ic_work;
            default:
                return R.drawable.ic_copy;
        }
    }

    /**
     * Same id-to-icon mapping as getIconRes, but for the other layout style; both switches must
     * gain a case whenever a category id is added.
     */
    public final int getIconResNew(int id) {
        switch (id) {
            case 1:
                return R.drawable.ic_age_new;
            case 3:
                return R.drawable.ic_clothes_new;
            case 4:
                return R.drawable.ic_colors_new;
            case 2:
                return R.drawable.ic_animal_new;
            case 6:
                return R.drawable.ic_death_new;
            case 5:
                return R.drawable.ic_crime_new;
            case 8:
                return R.drawable.ic_furniture_new;
            case 7:
                return R.drawable.ic_food_new;
            case 10:
                return R.drawable.ic_health_new;
            case 9:
                return R.drawable.ic_general_new;
            case 12:
                return R.drawable.ic_law_new;
            case 11:
                return R.drawable.ic_home_new;
            case 14:
                return R.drawable.ic_love_new;
            case 13:
                return R.drawable.ic_life_new;
            case 16:
                return R.drawable.ic_money_new;
            case 15:
                return R.drawable.ic_men_women_new;
            case 18:
                return R.drawable.ic_names_new;
            case 17:
                return R.drawable.ic_music_new;
            case 20:
                return R.drawable.ic_numbers_new;
            case 19:
                return R.drawable.ic_nature_new;
            case 22:
                return R.drawable.ic_relation_ship_new;
            case 21:
                return R.drawable.ic_parts_of_bodies_new;
            case 24:
                return R.drawable.ic_sexuality_new;
            case 23:
                return R.drawable.ic_religion_new;
            case 26:
                return R.drawable.ic_science_new;
            case 25:
                return R.drawable.ic_sports_new;
            case 28:
                return R.drawable.ic_travel_new;
            case 27:
                return R.drawable.ic_time_new;
            case 30:
                return R.drawable.ic_weather_new;
            case 29:
                return R.drawable.ic_war_new;
            case 31:
                return R.drawable.ic_work_new;
            default:
                return R.drawable.ic_copy_new;
        }
    }

    /**
     * The click listener is attached once per holder rather than per bind, so it reads the row
     * position at the moment of the tap.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView topText;
        public final ImageView icon;


        public CategoryViewHolder(View itemView) {
            super(itemView);


            topText = itemView.findViewById(R.id.toptext);
            icon = itemView.findViewById(R.id.icon);
            // The listener sits on the ll child, not on itemView, so only taps inside that view
            // open the detail screen.
            itemView.findViewById(R.id.ll).setOnClickListener(this::onRowClicked);
        }

        private void onRowClicked(View view) {
            // Both branches of the second conditional build the same fragment; only the container
            // id changes with layoutStyle.
            AppUtils.openFragment(AppUtils.layoutStyle == 0 ? R.id.mainFrame : R.id.mainFrameNew, AppUtils.layoutStyle == 0 ? CategoryDetailFragment.newInstance(categories.get(getAdapterPosition())) : CategoryDetailFragment.newInstance(categories.get(getAdapterPosition())), context);

        }
    }

    /**
     * adFrame is the container that the native ad is placed into.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout adFrame;


        public AdViewHolder(View itemView) {
            super(itemView);

            adFrame = itemView.findViewById(R.id.adFrame);
        }

        public void loadAd() {
            // The unit id comes from string resources; the trailing true is passed straight
            // through to loadNativeAd.
            adLoader.loadNativeAd(context, context.getString(R.string.native_banner_id), adFrame, true);


        }

    }
}
