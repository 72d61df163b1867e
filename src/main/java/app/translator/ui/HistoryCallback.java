/*
 * Handles the second web attempt that TranslateCallback starts after a timeout, taking every
 * request detail from the TranslateCallback it wraps. A non-empty result is written to the
 * database as a row and then shown. Unlike TranslateCallback, it leaves the fragment's favourite
 * fields and hasTranslation untouched. No result falls back to a local SubmitTask, while a timeout
 * or failed connection shows an empty result, so no third request is made.
 */
package app.translator.ui;

import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationListener;
import app.db.SubmitTask;
import app.db.languages.Languages;
import app.helpers.system.TranslationHelper;

public class HistoryCallback implements TranslationListener {

    public final TranslateCallback callback;

    public HistoryCallback(TranslateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String translated, String transliteration) {
        if (!translated.equals("")) {
            int fromFlag = Languages.ids[callback.fromIndex];
            int toFlag = Languages.ids[callback.toIndex];
            String savedDate = TranslationHelper.formatDate("dd-MM-yyyy hh:mma");

            String sourceLangLabel = TranslationHelper.speechCodes[callback.fromIndex];
            String targetLangLabel = TranslationHelper.speechCodes[callback.toIndex];
            callback.fragment.getDatabase().insertResult(
                    fromFlag,
                    toFlag,
                    callback.sourceName,
                    callback.targetName,
                    callback.text,
                    translated,
                    callback.sourceCode,
                    callback.targetCode,
                    transliteration,
                    savedDate,
                    sourceLangLabel,
                    targetLangLabel);
        }

        callback.fragment.showResult(translated);
    }

    @Override
    public void onNoResult() {
        callback.fragment.cancelTranslation();
        // The cancel above detaches the older task's listener before translator is replaced; the
        // target index comes before the source index, as in translateText.
        callback.fragment.translator = new SubmitTask(callback.fragment.getDatabase(), callback.toIndex, callback.fromIndex, 1);
        callback.fragment.translator.setListener(s -> callback.fragment.showResult(s));
        callback.fragment.translator.execute(callback.text);
    }

    @Override
    public void onTimeout() {
        callback.fragment.showResult("");
    }

    @Override
    public void onConnectionFailed() {
        callback.fragment.showResult("");
    }
}
