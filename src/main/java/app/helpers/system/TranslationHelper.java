/*
 * Gathers the app's translation support: locale tag tables, a GET text downloader, a network
 * check, the translator, the fixed language list, date formatting and an analytics hook. translate
 * URL-encodes its arguments into a query for a public translation endpoint, fetches the body
 * through downloadText and parses the JSON into one concatenated string. If that endpoint returns
 * nothing, it tries a second endpoint with a different JSON shape. Network and parsing steps catch
 * their own exceptions, so failures reach callers as an empty string or false. Every member is
 * static, and the only fields are the two code arrays.
 */
package app.helpers.system;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.translate.ui.Language;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslationHelper {

    /**
     * Locale tags for speech, some bare language codes such as "sq" and others with a region. In a
     * plain array each tag is identified only by its position, so inserting or removing an entry
     * shifts every later index.
     */
    public static final String[] speechCodes = {"af-ZA",
            "sq",
            "",
            "ar-SA",
            "hy-AM",
            "",
            "",
            "",
            "bn-BD",
            "bs",
            "",
            "ca-ES",
            "",
            "",
            "cmn-Hans-CN",
            "cmn-Hant-TW",
            "",
            "hr",
            "cs-CZ",
            "da-DK",
            "nl-NL",
            "en-US",
            "eo",
            "et",
            "tl",
            "fi-FI",
            "fr-FR",
            "",
            "",
            "",
            "de-DE",
            "el-GR",
            "gu",
            "",
            "",
            "",
            "",
            "hi-IN",
            "",
            "hu-HU",
            "is-IS",
            "",
            "id-ID",
            "",
            "it-IT",
            "ja-JP",
            "jw",
            "kn",
            "",
            "km-KH",
            "",
            "ko-KR",
            "",
            "",
            "",
            "la",
            "lv-LV",
            "",
            "",
            "mk",
            "",
            "",
            "ml",
            "",
            "",
            "mr",
            "",
            "my",
            "ne-NP",
            "nb-NO",
            "",
            "",
            "",
            "pl-PL",
            "pt-PT",
            "",
            "ro-RO",
            "ru-RU",
            "",
            "",
            "sr-RS",
            "",
            "",
            "",
            "si-LK",
            "sk-SK",
            "",
            "",
            "es-ES",
            "su",
            "sw-TZ",
            "sv-SE",
            "",
            "ta-IN",
            "te",
            "",
            "th-TH",
            "tr-TR",
            "",
            "uk",
            "ur",
            "",
            "",
            "vi-VN",
            "cy", "", "", "", ""};

    /**
     * Locale tags for translation, with the language named in each trailing comment. Positions
     * here do not match the index values used in getLanguages: Amharic sits at position 2 here but
     * has index 1 there, so an index from one table must not be used to read another.
     */
    public static final String[] translateCodes = {"af-ZA",//africaans
            "",
            "am-ET",//amharic
            "ar-SA",//arabic
            "hy-AM",//armenian
            "az-AZ",//azerbaijani
            "eu-ES",//basque
            "",
            "bn-BD",// bengali
            "",
            "bg-BG",//bulgarian
            "ca-ES",//catalan
            "",
            "",
            "cmn-Hans-CN",//chinese simplified
            "cmn-Hant-TW",//chinese traditional
            "hr-HR",//croatia
            "",
            "cs-CZ",//czech
            "da-DK",//denish
            "nl-NL",//dutch
            "en-US",//english
            "",
            "",
            "fil-PH",// filipirno
            "fi-FI",//finnish
            "fr-FR",//french
            "",
            "gl-ES",//galician
            "ka-GE",//geogrian
            "de-DE",//germany
            "el-GR",//greek
            "gu-IN",//gujarati
            "",
            "",
            "",
            "he-IL", //hebrew
            "hi-IN",//hindi
            "",
            "hu-HU",//hungary
            "is-IS",//iceland
            "",
            "id-ID",// indonesian
            "",
            "it-IT", //italian
            "ja-JP",// japanese
            "jv-ID",//java
            "kn-IN",//kannada
            "",
            "km-KH",//khmer
            "",
            "ko-KR",//korean
            "",
            "",
            "lo-LA",//lao
            "",
            "lv-LV",//latvian
            "lt-LT",//lithuanian
            "",
            "",
            "",
            "ms-MY",//malay
            "ml-IN",//malayalam
            "",
            "",
            "mr-IN",//marathi
            "",
            "",
            "ne-NP",// nepali
            "nb-NO",//norwegian
            "",
            "",
            "fa-IR",//persian
            "pl-PL",//polish
            "pt-PT",//portuguese
            "",
            "ro-RO",//romanian
            "ru-RU",//russian
            "",
            "",
            "sr-RS",//serbian
            "",
            "",
            "",
            "si-LK",//sinhal
            "sk-SK",//slovak
            "sl-SI",//slovenian
            "",
            "es-ES", //spanish
            "su-ID",//sundanese
            "sw-TZ",// swahili
            "sv-SE",//swedsh
            "",
            "ta-IN",//tamil
            "te-IN",//telegu
            "",
            "th-TH",// thai
            "tr-TR",//turkish
            "",
            "uk-UA",//ukraine
            "ur-PK",//urdu
            "",
            "",
            "vi-VN",//vietnam
            "",
            "",
            "",
            "",
            "zu-ZA" /*zulu*/};


    /**
     * Sends a GET to url and returns the body decoded as UTF-8. readLine strips line terminators
     * and lines are appended back to back, so a body "a\nb" comes back as "ab". On any exception
     * it logs the error and returns what was read so far. That is an empty string when the
     * connection or the response fails before reading starts.
     */
    public static String downloadText(String url) {
        HttpURLConnection c = null;
        StringBuilder sb = new StringBuilder();

        try {

            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            // Accept-Charset asks for UTF-8 to match the decoder below, and a fixed
            // desktop-browser User-Agent string is sent with every request.
            c.setRequestProperty("Accept-Charset", "UTF-8");
            c.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    c.getInputStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // disconnect runs in finally, so the connection is released after success and after
            // failure.
            if (c != null)
                c.disconnect();
        }
        return sb.toString();
    }

    /**
     * Unlike NetworkChecker.isOnline, which looks only at the active network, this scans every
     * network on Lollipop and later. It returns true as soon as any network reports the INTERNET
     * capability. Below Lollipop it uses the active NetworkInfo. A null context, a missing
     * manager, no networks or any exception all give false.
     */
    public static boolean isNetworkAvailable(Context context) {

        try {
            if (context != null) {
                final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (connectivityManager != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        return networkInfo != null && networkInfo.isConnected();
                    } else {
                        Network[] allNetworks = connectivityManager.getAllNetworks();
                        if (allNetworks.length > 0) {
                            for (Network iNetWork : allNetworks) {
                                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(iNetWork);
                                if (nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                                    return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * Parameters are in the order text, target, source, so translating English into French is
     * translate("hello", "fr", "en"). Returns the translated text. Returns an empty string when
     * encoding, download or parsing fails, or when both endpoints return nothing.
     */
    public static String translate(String text, String to, String from) {


        try {
            // All three values go straight into the query string, so they are URL-encoded first; a
            // space becomes '+'. A null argument throws here, and the outer catch turns that into
            // "".
            String encodedFromLang = URLEncoder.encode(from, "UTF-8");
            String encodedtoLang = URLEncoder.encode(to, "UTF-8");
            String encodedSourceText = URLEncoder.encode(text, "UTF-8");
            String translatedText = "";

            try {
                StringBuilder result = new StringBuilder();

                // An empty body, which downloadText also returns on failure, sends control to the
                // second endpoint.
                String returnValue = downloadText(String.format("https://translate.google.com/translate_a/single?&client=gtx&sl=%s&tl=%s&q=%s&dt=t", encodedFromLang, encodedtoLang, encodedSourceText));
                if (TextUtils.isEmpty(returnValue)) {
                    returnValue = downloadText(String.format("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&q=%s&dt=t", encodedFromLang, encodedtoLang, encodedSourceText));
                    if (!TextUtils.isEmpty(returnValue)) {
                        // The second endpoint answers with a JSON object whose "sentences" array
                        // holds objects carrying a "trans" string. Those strings are joined in
                        // order, and objects without "trans" are skipped.
                        JSONObject response = new JSONObject(returnValue);

                        if (response.has("sentences")) {
                            JSONArray sentences = response.getJSONArray("sentences");
                            for (int index = 0; index < sentences.length(); index++) {
                                JSONObject sentence = sentences.getJSONObject(index);
                                if (sentence != null && sentence.has("trans")) {
                                    result.append(sentence.getString("trans"));
                                }
                            }
                        }
                    }
                } else {
                    // The first endpoint's body is a nested array: element 0 lists segments, each
                    // an array with the translated text at position 0. For [[["Hola
                    // ",...],["mundo",...]],...] the loop builds "Hola mundo".
                    JSONArray jsonArray = new JSONArray(returnValue);
                    JSONArray sentences = jsonArray.getJSONArray(0);

                    for (int index = 0; index < sentences.length(); index++) {
                        JSONArray textJsonToken = sentences.getJSONArray(index);
                        String mainText = textJsonToken.getString(0);
                        // A JSON null read through getString comes back as the text "null", so
                        // those segments are dropped along with empty ones.
                        if (!TextUtils.isEmpty(mainText) && !mainText.equals("null")) {
                            result.append(mainText);
                        }
                    }

                }
                // Reached only when parsing finishes. A parse error jumps to the catch with
                // translatedText still empty, so any partly built result is discarded.
                translatedText = result.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return translatedText;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }


    /**
     * Builds a new list of 64 languages on each call. Each entry's second argument runs from 0 to
     * 63 and equals its position, so list.get(i) carries index i. Each entry pairs a display name
     * and a flag drawable with a locale tag, and the last argument is an empty string in every
     * entry.
     */
    public static List<Language> getLanguages() {
        ArrayList list = new ArrayList();
        list.add(new Language("Afrikaans", 0, R.drawable.aafricaans, "af-ZA", ""));
        list.add(new Language("Amharic", 1, R.drawable.amharic, "am-ET", ""));
        list.add(new Language("Arabic", 2, R.drawable.aarabic, "ar-SA", ""));
        list.add(new Language("Armenian", 3, R.drawable.aarmenia, "hy-AM", ""));
        list.add(new Language("Azerbaijani", 4, R.drawable.aazerbaijan, "az-AZ", ""));
        list.add(new Language("Basque", 5, R.drawable.basque, "eu-ES", ""));
        list.add(new Language("Bengali", 6, R.drawable.bbangladesh, "bn-BD", ""));
        list.add(new Language("Bulgarian", 7, R.drawable.bbulgarian, "bg-BG", ""));
        list.add(new Language("Catalan", 8, R.drawable.catalan, "ca-ES", ""));
        list.add(new Language("Chinese(Simplified)", 9, R.drawable.cchina_simplified, "cmn-Hans-CN", ""));
        list.add(new Language("Chinese(Traditional)", 10, R.drawable.chinese_traditional, "cmn-Hant-TW", ""));
        list.add(new Language("Corsican", 11, R.drawable.corsican, "co-FR", ""));
        list.add(new Language("Czech", 12, R.drawable.cczech, "cs-CZ", ""));
        list.add(new Language("Danish", 13, R.drawable.denish, "da-DK", ""));
        list.add(new Language("Dutch", 14, R.drawable.dutch, "nl-NL", ""));
        list.add(new Language("English", 15, R.drawable.english, "en-US", ""));
        list.add(new Language("Filipino", 16, R.drawable.filipino, "fil-PH", ""));
        list.add(new Language("Finnish", 17, R.drawable.finnish, "fi-FI", ""));
        list.add(new Language("French", 18, R.drawable.french, "fr-FR", ""));
        list.add(new Language("Galician", 19, R.drawable.galician, "gl-ES", ""));
        list.add(new Language("Georgian", 20, R.drawable.ggeorgia, "ka-GE", ""));
        list.add(new Language("German", 21, R.drawable.ggermany, "de-DE", ""));
        list.add(new Language("Greek", 22, R.drawable.ggreek, "el-GR", ""));
        list.add(new Language("Gujarati", 23, R.drawable.gujarati, "gu-IN", ""));
        list.add(new Language("Hebrew", 24, R.drawable.hebrew, "he-IL", ""));
        list.add(new Language("Hindi", 25, R.drawable.hindi, "hi-IN", ""));
        list.add(new Language("Hungarian", 26, R.drawable.hhungary, "hu-HU", ""));
        list.add(new Language("Icelandic", 27, R.drawable.iiceland, "is-IS", ""));
        list.add(new Language("Indonesian", 28, R.drawable.indonesian, "id-ID", ""));
        list.add(new Language("Italian", 29, R.drawable.iitaly, "it-IT", ""));
        list.add(new Language("Japanese", 30, R.drawable.jjapan, "ja-JP", ""));
        list.add(new Language("Javanese", 31, R.drawable.javanese, "jv-ID", ""));
        list.add(new Language("Kannada", 32, R.drawable.kannada, "kn-IN", ""));
        list.add(new Language("Khmer", 33, R.drawable.khmer, "km-KH", ""));
        list.add(new Language("Korean", 34, R.drawable.kkorea, "ko-KR", ""));
        list.add(new Language("Lao", 35, R.drawable.lao, "lo-LA", ""));
        list.add(new Language("Latvian", 36, R.drawable.latin, "lv-LV", ""));
        list.add(new Language("Lithuanian", 37, R.drawable.llithuania, "lt-LT", ""));
        list.add(new Language("Malay", 38, R.drawable.malagasy, "ms-MY", ""));
        list.add(new Language("Malayalam", 39, R.drawable.malayalam, "ml-IN", ""));
        list.add(new Language("Marathi", 40, R.drawable.marathi, "mr-IN", ""));
        list.add(new Language("Nepali", 41, R.drawable.nepal, "ne-NP", ""));
        list.add(new Language("Norwegian", 42, R.drawable.norwegian, "nb-NO", ""));
        list.add(new Language("Persian", 43, R.drawable.perian, "fa-IR", ""));
        list.add(new Language("Polish", 44, R.drawable.flag_polish, "pl-PL", ""));
        list.add(new Language("Portuguese", 45, R.drawable.portugese, "pt-PT", ""));
        list.add(new Language("Romanian", 46, R.drawable.romanian, "ro-RO", ""));
        list.add(new Language("Russian", 47, R.drawable.rrussia, "ru-RU", ""));
        list.add(new Language("Serbian", 48, R.drawable.sserbian, "sr-RS", ""));
        list.add(new Language("Sinhala", 49, R.drawable.sinhala, "si-LK", ""));
        list.add(new Language("Slovak", 50, R.drawable.sslovak, "sk-SK", ""));
        list.add(new Language("Slovenian", 51, R.drawable.slovenian, "sl-SI", ""));
        list.add(new Language("Spanish", 52, R.drawable.sspain, "es-ES", ""));
        list.add(new Language("Sundanese", 53, R.drawable.lundanese, "su-ID", ""));
        list.add(new Language("Swahili", 54, R.drawable.swahili, "sw-TZ", ""));
        list.add(new Language("Swedish", 55, R.drawable.ssweden, "sv-SE", ""));
        list.add(new Language("Tamil", 56, R.drawable.tamil, "ta-IN", ""));
        list.add(new Language("Telugu", 57, R.drawable.telugu, "te-IN", ""));
        list.add(new Language("Thai", 58, R.drawable.thai, "th-TH", ""));
        list.add(new Language("Turkish", 59, R.drawable.turkish, "tr-TR", ""));
        list.add(new Language("Ukrainian", 60, R.drawable.uukraine, "uk-UA", ""));
        list.add(new Language("Urdu", 61, R.drawable.urdu, "ur-PK", ""));
        list.add(new Language("Vietnamese", 62, R.drawable.vvietnam, "vi-VN", ""));
        list.add(new Language("Zulu", 63, R.drawable.zulu, "zu-ZA", ""));


        return list;
    }


    /**
     * Formats the current time with the given SimpleDateFormat pattern. Locale.ENGLISH keeps month
     * and weekday names in English whatever the device locale, so pattern "EEE" always yields an
     * English weekday abbreviation. An invalid pattern throws IllegalArgumentException to the
     * caller, and a null pattern throws NullPointerException.
     */
    public static String formatDate(String pattern) {

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // The time comes from Calendar in the device's default time zone, which is also the zone
        // the formatter uses.
        Date d = Calendar.getInstance().getTime();
        return formatter.format(d);
    }


    /**
     * Logs an analytics event named "TRANS_" plus fromLanguage, with no parameters; for "en" the
     * event is "TRANS_en". Any exception is swallowed, so a logging failure never reaches the
     * caller.
     */
    public static void logTranslation(Activity ctx, String fromLanguage) {

        try {
            FirebaseAnalytics.getInstance(ctx).logEvent("TRANS_" + fromLanguage, new Bundle());
        } catch (Exception ignored) {

        }
    }


}
