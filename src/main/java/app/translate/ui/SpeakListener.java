package app.translate.ui;

/**
 * Called from a chat row's speak button with that message's text and locale.
 */
public interface SpeakListener {
    void onSpeak(String text, String locale);
}
