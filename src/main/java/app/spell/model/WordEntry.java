/*
 * Holds one translation entry: source and target language names, codes, speech codes and int
 * flags, the source text, its translation, a native-text string, a date-time string and an id.
 */
package app.spell.model;

/**
 * Plain data holder. Constructor parameters are in a different order from the fields.
 */
public class WordEntry {

    public String fromSpeechCode;
    public String toSpeechCode;
    public String fromText;
    public String translation;
    public String fromCode;
    public String nativeText;
    public String toCode;
    public String dateTime;
    public String toLang;
    public int fromFlag;
    public String fromLang;
    public int toFlag;
    public int id;

    /**
     * Callers must pass toCode before fromCode, and nativeText before dateTime; since all of these
     * are Strings, swapping them compiles but stores the values in the wrong fields.
     */
    public WordEntry(int id,String fromLang,String toLang,String fromText, String translation, String toCode, String fromCode, String nativeText, String dateTime, int fromFlag, int toFlag, String fromSpeechCode, String toSpeechCode) {
        this.id = id;
        this.fromLang = fromLang;
        this.fromText = fromText;
        this.toLang = toLang;
        this.translation = translation;
        this.toCode = toCode;
        this.fromCode = fromCode;
        this.nativeText = nativeText;
        this.dateTime = dateTime;
        this.fromFlag = fromFlag;
        this.toFlag = toFlag;
        this.fromSpeechCode = fromSpeechCode;
        this.toSpeechCode = toSpeechCode;
    }
}
