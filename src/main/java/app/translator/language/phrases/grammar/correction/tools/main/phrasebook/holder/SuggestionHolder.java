/*
 * Keeps the suggestion TextView found once in a row view, so that view can be reused without
 * another lookup.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.holder;

import android.view.View;
import android.widget.TextView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

public class SuggestionHolder {
    public TextView suggestion;

    public SuggestionHolder(View view) {
        this.suggestion = (TextView) view.findViewById(R.id.suggestion);
    }
}
