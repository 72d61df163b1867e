package app.spell.model;

/**
 * Plain data holder. Constructor parameters are in a different order from the fields.
 */
public class WordEntry {

    public String fromSpeechCode;
    public String toSpeechCode;
    public String fromText;
    public String translation;
    public String definition;
    public String synonyms;
    public String example;
    public String notes;
    public String category;
    public int fromFlag;
    public String text;
    public int toFlag;
    public int id;

    public WordEntry(int id,String text,String category,String fromText, String translation, String example, String definition, String synonyms, String notes, int fromFlag, int toFlag, String fromSpeechCode, String toSpeechCode) {
        this.id = id;
        this.text = text;
        this.fromText = fromText;
        this.category = category;
        this.translation = translation;
        this.example = example;
        this.definition = definition;
        this.synonyms = synonyms;
        this.notes = notes;
        this.fromFlag = fromFlag;
        this.toFlag = toFlag;
        this.fromSpeechCode = fromSpeechCode;
        this.toSpeechCode = toSpeechCode;
    }
}
