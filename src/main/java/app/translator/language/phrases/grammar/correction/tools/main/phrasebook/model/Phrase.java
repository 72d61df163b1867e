/*
 * Carries one translated phrase: the language names, texts, codes and speech codes for the source
 * and target sides, int flag values for each side, plus a native text and a date-time string.
 * Every field is public, and the single constructor sets every one of them. No code here checks,
 * formats or converts any value.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model;

public class Phrase {
    public int id;
    public String fromLang;
    public String fromText;
    public String toLang;
    public String toText;
    public String toCode;
    public String fromCode;
    public String nativeText;
    public String dateTime;
    public int fromFlag;
    public int toFlag;
    public String fromSpeechCode;
    public String toSpeechCode;

    /**
     * The argument order puts toLang before fromText, unlike the field order, so positional
     * callers must follow this signature.
     */
    public Phrase(int id, String fromLang, String toLang, String fromText, String toText, String toCode, String fromCode, String nativeText, String dateTime, int fromFlag, int toFlag, String fromSpeechCode, String toSpeechCode) {
        this.id = id;
        this.fromLang = fromLang;
        this.fromText = fromText;
        this.toLang = toLang;
        this.toText = toText;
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
