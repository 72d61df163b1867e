/*
 * Receives the outcome of the web request made by TranslatorFragment.translateText and carries
 * that request's languages, codes and text. A non-empty result is copied into the fragment's
 * fields, which the favourite button later saves, and into a database row. No result switches to a
 * local SubmitTask, a timeout retries once through HistoryCallback, and a failed connection shows
 * an empty result; each outcome ends in the fragment's showResult, which hides the progress view.
 */
package app.translator.ui;

import app.common.AppUtils;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationListener;
import app.db.SubmitTask;
import app.db.languages.Languages;
import app.helpers.system.TranslationHelper;

public class TranslateCallback implements TranslationListener {
    /**
     * Spinner positions at request time; they index Languages.ids and
     * TranslationHelper.speechCodes, so a later spinner change does not alter what this result is
     * stored under.
     */
    public final int fromIndex;
    public final int toIndex;
    public final String sourceName;
    public final String targetName;
    public final String text;
    public final String sourceCode;
    public final String targetCode;
    public final TranslatorFragment fragment;

    public TranslateCallback(TranslatorFragment fragment, int fromIndex, int toIndex,
                             String sourceName, String targetName, String text,
                             String sourceCode, String targetCode) {
        this.fragment = fragment;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.text = text;
        this.sourceCode = sourceCode;
        this.targetCode = targetCode;
    }

    private void showResult(String translation) {
        fragment.showResult(translation);
    }

    @Override
    public void onResult(String translated, String transliteration) {
        // An empty string counts as no translation: nothing is stored, and showResult shows its
        // failure toast.
        if (!translated.equals("")) {

            // Set before showResult so the favourite button accepts this result; the fields below
            // are exactly what insertFavourite reads.
            fragment.hasTranslation = true;

            fragment.fromFlag = Languages.ids[fromIndex];
            fragment.toFlag = Languages.ids[toIndex];
            fragment.sourceLangName = sourceName;
            fragment.targetLangName = targetName;
            fragment.sourceText = text;
            fragment.translatedText = translated;
            // These two receive the language codes looked up in
            // AppUtils.languageCodes.
            fragment.sourceCode = sourceCode;
            fragment.targetCode = targetCode;
            fragment.resultTranslit = transliteration;
            fragment.savedDate = TranslationHelper.formatDate("dd-MM-yyyy hh:mma");
            fragment.sourceLangLabel = TranslationHelper.speechCodes[fromIndex];
            fragment.targetLangLabel = TranslationHelper.speechCodes[toIndex];
            fragment.getDatabase().insertResult(
                    fragment.fromFlag,
                    fragment.toFlag,
                    fragment.sourceLangName,
                    fragment.targetLangName,
                    fragment.sourceText,
                    fragment.translatedText,
                    fragment.sourceCode,
                    fragment.targetCode,
                    fragment.resultTranslit,
                    fragment.savedDate,
                    fragment.sourceLangLabel,
                    fragment.targetLangLabel);
        }

        fragment.showResult(translated);
    }

    @Override
    public void onNoResult() {
        fragment.cancelTranslation();
        fragment.translator = new SubmitTask(fragment.getDatabase(), toIndex, fromIndex, 1);
        fragment.translator.setListener(this::showResult);
        fragment.translator.execute(text);
    }

    @Override
    public void onTimeout() {
        // The retry passes its arguments to formatUrl in the same order as translateText, but runs
        // the template through convertUrl first.
        String url = AppUtils.formatUrl(
                AppUtils.convertUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s"),
                text, targetCode, sourceCode);

        // HistoryCallback handles the retry's outcome, so a second timeout ends with an empty
        // result instead of another request.
        HistoryCallback callback = new HistoryCallback(this);
        fragment.getTranslationFetcher().fetchTranslation(url, callback);

    }

    @Override
    public void onConnectionFailed() {
        fragment.showResult("");
    }
}
