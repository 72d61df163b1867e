/*
 * Binds a list of strings to recycled ListView rows. Each row is inflated once from
 * suggestion_row_item and gets a SuggestionHolder as its tag, and every later bind only resets the
 * holder's text.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import java.util.List;

/**
 * Shows the given list (kept by reference) in a ListView, one SuggestionHolder row per word.
 */
public class CorrectionAdapter extends ArrayAdapter<String> {

    public CorrectionAdapter(Context context, List<String> items) {
        // Passes 0 as the layout resource because getView inflates rows itself, so ArrayAdapter
        // never builds a row of its own.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.suggestion_row_item, parent, false);
            convertView.setTag(new SuggestionHolder(convertView));
        }
        ((SuggestionHolder) convertView.getTag()).suggestion.setText(getItem(position));
        return convertView;
    }
}
