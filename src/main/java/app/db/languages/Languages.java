/*
 * Holds the fixed language table as parallel arrays: the same index picks a language's display
 * name in names and its flag drawable in ids, and AppUtils uses that index to pair each name with
 * a translate code. A language's position is its identity across these arrays. Inserting, removing
 * or reordering an entry must happen at the same index in every parallel array, or flags and codes
 * shift onto the wrong names.
 */
package app.db.languages;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

/**
 * The 109 languages of the spinners, in the order of TranslationHelper.speechCodes and
 * translateCodes: names for display (and AppUtils.languageCodes keys), ids their flag drawables.
 */
public class Languages {

    /**
     * These names are also the keys of AppUtils.languageCodes, so renaming an entry changes the
     * key under which its code is stored. Index 21 is "English" and indexes 14 and 15 are the two
     * Chinese scripts. The list holds 109 entries, and AppUtils' static block reads one name per
     * translate code, so fewer entries here make its initialisation fail.
     */
    public static final String[] names = {
            "Afrikaans", "Albanian", "Amharic", "Arabic", "Armenian", "Azerbaijani",
            "Basque", "Belarusian", "Bengali", "Bosnian", "Bulgarian", "Catalan",
            "Cebuano", "Chichewa", "Chinese(Simplified)", "Chinese(Traditional)", "Corsican", "Croatian",
            "Czech", "Danish", "Dutch", "English", "Esperanto", "Estonian",
            "Filipino", "Finnish", "French", "Frisian", "Galician", "Georgian",
            "German", "Greek", "Gujarati", "Haitian Creole", "Hausa", "Hawaiian",
            "Hebrew", "Hindi", "Hmong", "Hungarian", "Icelandic", "Igbo",
            "Indonesian", "Irish", "Italian", "Japanese", "Javanese", "Kannada",
            "Kazakh", "Khmer", "Kinyarwanda", "Korean", "Kurdish", "Kyrgyz",
            "Lao", "Latin", "Latvian", "Lithuanian", "Luxembourgish", "Macedonian",
            "Malagasy", "Malay", "Malayalam", "Maltese", "Maori", "Marathi",
            "Mongolian", "Myanmar", "Nepali", "Norwegian", "Odia", "Pashto",
            "Persian", "Polish", "Portuguese", "Punjabi", "Romanian", "Russian",
            "Samoan", "Scots Gaelic", "Serbian", "Sesotho", "Shona", "Sindhi",
            "Sinhala", "Slovak", "Slovenian", "Somali", "Spanish", "Sundanese",
            "Swahili", "Swedish", "Tajik", "Tamil", "Telugu", "Tatar",
            "Thai", "Turkish", "Turkmen", "Ukrainian", "Urdu", "Uyghur",
            "Uzbek", "Vietnamese", "Welsh", "Xhosa", "Yiddish", "Yoruba",
            "Zulu"
    };

    /**
     * Flag drawables in the same order as names, 109 entries: ids[i] is the flag of names[i], so
     * ids[21] is R.drawable.english for "English". The resource names follow no single pattern, so
     * alignment can only be checked by position, counting four entries per row plus the last. A
     * missing or extra entry shifts every later flag by one.
     */
    public static final int[] ids = {
            R.drawable.aafricaans, R.drawable.flag_albanian, R.drawable.amharic, R.drawable.aarabic,
            R.drawable.aarmenia, R.drawable.aazerbaijan, R.drawable.basque, R.drawable.flag_belarusian,
            R.drawable.bbangladesh, R.drawable.flag_bosnian, R.drawable.bbulgarian, R.drawable.catalan,
            R.drawable.flag_cebuano, R.drawable.flag_chichewa, R.drawable.cchina_simplified, R.drawable.chinese_traditional,
            R.drawable.corsican, R.drawable.flag_croatian, R.drawable.cczech, R.drawable.denish,
            R.drawable.dutch, R.drawable.english, R.drawable.flag_esperanto, R.drawable.flag_estonian,
            R.drawable.filipino, R.drawable.finnish, R.drawable.french, R.drawable.flag_frisian,
            R.drawable.galician, R.drawable.ggeorgia, R.drawable.ggermany, R.drawable.ggreek,
            R.drawable.gujarati, R.drawable.flag_haitian_creole, R.drawable.flag_hausa, R.drawable.flag_hawaiian,
            R.drawable.hebrew, R.drawable.hindi, R.drawable.flag_hmong, R.drawable.hhungary,
            R.drawable.iiceland, R.drawable.flag_igbo, R.drawable.indonesian, R.drawable.flag_irish,
            R.drawable.iitaly, R.drawable.jjapan, R.drawable.javanese, R.drawable.kannada,
            R.drawable.flag_kazakh, R.drawable.khmer, R.drawable.flag_kinyarwanda, R.drawable.kkorea,
            R.drawable.flag_kurdish, R.drawable.flag_kyrgyz, R.drawable.lao, R.drawable.latin,
            R.drawable.flag_latvian, R.drawable.llithuania, R.drawable.flag_luxembourgish, R.drawable.flag_macedonian,
            R.drawable.malagasy, R.drawable.flag_malay, R.drawable.malayalam, R.drawable.flag_maltese,
            R.drawable.flag_maori, R.drawable.marathi, R.drawable.flag_mongolian, R.drawable.flag_myanmar,
            R.drawable.nepal, R.drawable.norwegian, R.drawable.flag_odia, R.drawable.flag_pashto,
            R.drawable.perian, R.drawable.flag_polish, R.drawable.portugese, R.drawable.flag_punjabi,
            R.drawable.romanian, R.drawable.rrussia, R.drawable.flag_samoan, R.drawable.flag_scots_gaelic,
            R.drawable.sserbian, R.drawable.flag_sesotho, R.drawable.flag_shona, R.drawable.flag_sindhi,
            R.drawable.sinhala, R.drawable.sslovak, R.drawable.slovenian, R.drawable.flag_somali,
            R.drawable.sspain, R.drawable.lundanese, R.drawable.swahili, R.drawable.ssweden,
            R.drawable.flag_tajik, R.drawable.tamil, R.drawable.telugu, R.drawable.flag_tatar,
            R.drawable.thai, R.drawable.turkish, R.drawable.flag_turkmen, R.drawable.uukraine,
            R.drawable.urdu, R.drawable.flag_uyghur, R.drawable.flag_uzbek, R.drawable.vvietnam,
            R.drawable.flag_welsh, R.drawable.flag_xhosa, R.drawable.flag_yiddish, R.drawable.flag_yoruba,
            R.drawable.zulu
    };
}
