/*
 * Callback interface that lets callers continue once an interstitial is closed or skipped.
 */
package app.ads;

public interface AdCloseListener {
    void onAdClosed();
}
