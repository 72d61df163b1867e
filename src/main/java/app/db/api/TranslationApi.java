/*
 * Sends one translate request through TranslationHelper.downloadText, tries a second endpoint when
 * the first yields nothing, and returns the unparsed body.
 */
package app.db.api;

import android.text.TextUtils;

import java.net.URLEncoder;

import app.helpers.system.TranslationHelper;

/**
 * Asks the translate service for one text and returns its raw answer (AppUtils.parseResponse
 * reads either shape). The same two endpoints as TranslationHelper.translate, in the same order.
 */
public class TranslationApi {

    /** to and from are Google codes; from may be "auto". Returns "" on any failure. */
    public static String requestTranslation(String text, String to, String from) {
        try {
            // All three values are URL-encoded here, so callers pass raw text and codes.
            String encodedFrom = URLEncoder.encode(from, "UTF-8");
            String encodedTo = URLEncoder.encode(to, "UTF-8");
            String encodedText = URLEncoder.encode(text, "UTF-8");
            String answer = TranslationHelper.downloadText(String.format("https://translate.google.com/translate_a/single?&client=gtx&sl=%s&tl=%s&q=%s&dt=t", encodedFrom, encodedTo, encodedText));
            // isEmpty also counts null as empty, so a null or empty first answer falls through to
            // the second endpoint. An exception from either request ends the method with "".
            if (TextUtils.isEmpty(answer)) {
                answer = TranslationHelper.downloadText(String.format("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&q=%s&dt=t", encodedFrom, encodedTo, encodedText));
            }
            return answer;
        } catch (Exception e) {
            return "";
        }
    }
}
