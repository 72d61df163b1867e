/*
 * One selectable language: display name, a position, a flag drawable id, and locale and code
 * strings; the spinner adapter shows name and flag.
 */
package app.translate.ui;

public class Language {
    
    public String name;
    public int sortOrder;
    public int flagResId;
    public String locale;
    public String code;
    public Language(String name, int sortOrder, int flagResId, String locale, String code) {
        this.name = name;
        this.sortOrder = sortOrder;
        this.flagResId = flagResId;
        this.locale = locale;
        this.code = code;
    }
}
