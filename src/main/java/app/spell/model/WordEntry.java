package app.spell.model;

/**
 * Plain data holder. Constructor parameters are in a different order from the fields. Length is
 * stored as passed, not derived from text.
 */
public class WordEntry {

    public String source;
    public String origin;
    public String pronunciation;
    public String translation;
    public String definition;
    public String synonyms;
    public String example;
    public String notes;
    public String category;
    public int frequency;
    public String text;
    public int length;
    public int rank;

    public WordEntry(int rank,String text,String category,String pronunciation, String translation, String example, String definition, String synonyms, String notes, int frequency, int length, String source, String origin) {
        this.rank = rank;
        this.text = text;
        this.pronunciation = pronunciation;
        this.category = category;
        this.translation = translation;
        this.example = example;
        this.definition = definition;
        this.synonyms = synonyms;
        this.notes = notes;
        this.frequency = frequency;
        this.length = length;
        this.source = source;
        this.origin = origin;
    }
}
