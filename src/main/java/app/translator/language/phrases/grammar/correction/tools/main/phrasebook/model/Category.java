/*
 * Holds one phrasebook category: its row id, its name and the int icon value chosen for it.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model;

public class Category {
    public int id;
    public int iconRes;
    public String name;

    public Category(int id, String name, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
    }

    /**
     * The name-only form leaves id and iconRes at 0.
     */
    public Category(String name) {
        this.name = name;
    }
}
