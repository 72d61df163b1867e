/*
 * Hides the soft keyboard through a cached InputMethodManager, fetched from the given context or,
 * when that is null, from the application object; hideKeyboard refetches it if it is still
 * missing.
 */
package app.helpers.system;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;

public class KeyboardHelper {

    public static KeyboardHelper instance;

    public InputMethodManager inputMethodManager;

    public KeyboardHelper(Context context) {
        initInputMethodManager(context);
    }

    /**
     * The first caller's context builds the shared instance; contexts passed on later calls are
     * ignored.
     */
    public static KeyboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardHelper(context);
        }
        return instance;
    }

    public boolean hideKeyboard(Activity activity, View v) {

        try {
            if (inputMethodManager == null) {
                initInputMethodManager(activity);
            }
            if (inputMethodManager != null) {
                // Flags 0 asks for no special hide behaviour; a null view throws here and the
                // exception is swallowed, so the call then does nothing.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception ignored) {

        }
        // Returns false on every path, whether or not the keyboard was hidden.
        return false;
    }

    public final void initInputMethodManager(Context context) {
        inputMethodManager = (InputMethodManager)
                (context != null ?
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) :
                        MyApp
                                .getInstance()
                                .getSystemService(Context.INPUT_METHOD_SERVICE));
    }
}
