package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model;

/**
 * Plain data holder for one phrase; every field is public and mutable.
 */
public class Phrase {
    public int id;
    public String text;
    public String example;
    public String meaning;
    public String hint;
    public String note;
    public String category;
    public String source;
    public String extra;
    public int rank;
    public int level;
    public String tag;
    public String label;

    /**
     * The argument order puts meaning before example, unlike the field order, so positional
     * callers must follow this signature.
     */
    public Phrase(int id, String text, String meaning, String example, String hint, String note, String category, String source, String extra, int rank, int level, String tag, String label) {
        this.id = id;
        this.text = text;
        this.example = example;
        this.meaning = meaning;
        this.hint = hint;
        this.note = note;
        this.category = category;
        this.source = source;
        this.extra = extra;
        this.rank = rank;
        this.level = level;
        this.tag = tag;
        this.label = label;
    }
}
