/*
 * Feeds a Spinner with language rows, each a flag image and a name, taken from a Language list or
 * from parallel arrays turned into one. The closed and opened states inflate different layouts but
 * share SpinnerViewHolder, kept in each view's tag so recycled views skip findViewById.
 */
package app.translate.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageSpinnerAdapter extends BaseAdapter {

    public final Context activity;
    public final List<Language> languages;
    public LanguageSpinnerAdapter(Context activity, List<Language> languages) {
        this.activity = activity;
        this.languages = languages;
    }

    /** Over parallel arrays of flag drawables and names, such as Languages.ids and Languages.names. */
    public LanguageSpinnerAdapter(Context activity, int[] flags, String[] names) {
        // Starts from an empty mutable list so the loop can fill the final field.
        this(activity, new ArrayList<>());
        // names sets the row count, so flags must be at least as long; each Language gets its
        // index as sortOrder and empty locale and code.
        for (int i = 0; i < names.length; i++) {
            languages.add(new Language(names[i], i, flags[i], "", ""));
        }
    }

    public LanguageSpinnerAdapter(Context activity, String[] names, int[] flags) {
        // Same arrays in the other parameter order; the distinct parameter types keep the two
        // overloads apart.
        this(activity, flags, names);
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }
    
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        SpinnerViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.spiner_layout_drop_down_new, viewGroup, false);
            viewHolder = new SpinnerViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            // A recycled view already carries the holder stored in its tag when it was inflated.
            viewHolder = (SpinnerViewHolder) view.getTag();
        }
        viewHolder.name.setText(languages.get(i).name);
        viewHolder.flag.setImageResource(languages.get(i).flagResId);
        return view;
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        // The row index doubles as the id.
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
