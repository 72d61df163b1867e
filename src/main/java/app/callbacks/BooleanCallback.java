/*
 * Single-method callback that hands a boolean result back to its caller.
 */
package app.callbacks;

public interface BooleanCallback {
    void onResult(boolean value);
}
