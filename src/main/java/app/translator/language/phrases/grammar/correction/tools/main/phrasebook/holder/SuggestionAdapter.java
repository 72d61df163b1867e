/*
 * Reuses CorrectionAdapter unchanged, so rows, recycling and the kept list reference behave
 * exactly as there.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.holder;

import android.content.Context;

import java.util.List;

/**
 * The continuations list: the same rows as CorrectionAdapter.
 */
public class SuggestionAdapter extends CorrectionAdapter {

    public SuggestionAdapter(Context context, List<String> items) {
        super(context, items);
    }
}
