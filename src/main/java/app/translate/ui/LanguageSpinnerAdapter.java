package app.translate.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import java.util.List;

/**
 * Spinner adapter over a fixed language list. The closed view and the drop-down rows use different
 * layouts but share SpinnerViewHolder.
 */
public class LanguageSpinnerAdapter extends BaseAdapter {

    public final Activity activity;
    public final List<Language> languages;
    public LanguageSpinnerAdapter(Activity activity, List<Language> languages) {
        this.activity = activity;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }
    
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        SpinnerViewHolder viewHolder;
        // A recycled view already carries its holder in its tag, so the child views are looked up
        // once per inflated view.
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.spiner_layout_drop_down_new, viewGroup, false);
            viewHolder = new SpinnerViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (SpinnerViewHolder) view.getTag();
        }
        viewHolder.name.setText(languages.get(i).name);
        viewHolder.flag.setImageResource(languages.get(i).flagResId);
        return view;
    }
    
    @Override
    public Object getItem(int position) {
        // This returns null for every position, so callers must work from the position rather than
        // the item.
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // The id equals the position, so an id stays stable only while the list keeps its order.
        return position;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        SpinnerViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(this.activity).inflate(R.layout.spiner_layout_new, parent, false);
            holder = new SpinnerViewHolder(v);
            v.setTag(holder);
        }
        else {
            holder = (SpinnerViewHolder) v.getTag();
        }
        holder.name.setText(this.languages.get(position).name);
        holder.flag.setImageResource(languages.get(position).flagResId);
        return v;
    }
}
