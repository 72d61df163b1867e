package app.translator.language.phrases.grammar.correction.tools.main.translation;

import d.d.e.l;

import j.a0.f_2;
import j.a0.y;

/**
 * Declares the single translate request that TranslationFetcher issues.
 */
public interface TranslateService {

    @f_2
    j.d_2<l> translate(@y String query);
}
