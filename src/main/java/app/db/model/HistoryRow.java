/*
 * A plain holder for one saved translation as a list needs it: the record id, source and
 * translated text, both flag drawables and both language codes. The fields are public and mutable,
 * set once by the constructor and read directly with no getters.
 */
package app.db.model;

/**
 * One row of the result or favourite table, built by AppDatabase.getHistory in its argument
 * order. Flags are drawable ids; the language codes are the speech codes (empty when unsupported).
 */
public class HistoryRow {
    public int id;
    public String fromText;
    public String toText;
    public int fromFlag;
    public int toFlag;
    public String fromLangCode;
    public String toLangCode;

    public HistoryRow(int id, String from, String to, String fromText, String toText, String toCode, String fromCode,
                      String nativeText, String dateTime, int fromFlag, int toFlag, String fromSupported, String toSupported) {
        this.id = id;
        this.fromText = fromText;
        this.toText = toText;
        this.fromFlag = fromFlag;
        this.toFlag = toFlag;
        this.fromLangCode = fromSupported;
        this.toLangCode = toSupported;
    }
}
