/*
 * Callbacks for one translation fetch: joined text and transliteration, or one of three failures.
 */
package app.translator.language.phrases.grammar.correction.tools.main.translation;

public interface TranslationListener {
    void onResult(String result, String resultTrans);

    void onNoResult();

    void onTimeout();

    void onConnectionFailed();
}
