/*
 * One chat row: type 0 shows it left, others right; languageIndex picks its flag, and locale goes
 * to speech.
 */
package app.translate.ui;

public class ChatMessage {

    public String text;
    public int type;
    public int languageIndex;
    public String locale;
    public ChatMessage(String text, int type, int languageIndex, String locale) {
        this.text = text;
        this.type = type;
        this.languageIndex = languageIndex;
        this.locale = locale;
    }
}
