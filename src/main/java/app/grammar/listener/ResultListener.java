/*
 * Callback that receives the mistakes found by a grammar check.
 */
package app.grammar.listener;

import app.translator.language.phrases.grammar.correction.tools.main.sentence.Mistake;

import java.util.List;

public interface ResultListener {
        void onResults(List<Mistake> results);
}
