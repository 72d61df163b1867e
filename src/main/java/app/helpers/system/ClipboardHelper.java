/*
 * Wraps the system clipboard in a lazily created shared instance and copies text with a
 * confirmation toast; two static helpers also open the translator and phrasebook screens through
 * AppUtils.openFragment. copyText obtains the manager again when it is missing, so a helper built
 * without a manager can still copy.
 */
package app.helpers.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrilix.all.language.translator.phrases.and.correction.MyApp;
import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.common.AppUtils;
import app.history.CategoriesFragment;
import app.history.ui.TranslatorFragment;

/**
 * Shared clipboard wrapper. The manager is obtained from the first context given, or from the
 * application instance when that context is null.
 */
public class ClipboardHelper {

    public static ClipboardHelper instance;
    public ClipboardManager clipboardManager;

    public ClipboardHelper(Context context) {
        initClipboardManager(context);
    }

    /**
     * Not synchronized. The first caller's context decides the manager and later contexts are
     * ignored, except by copyText when the manager is null.
     */
    public static ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }
        return instance;
    }

    public void copyText(Context ctx, String text) {

        try {
            if (clipboardManager == null) {
                initClipboardManager(ctx);
            }
            // If no manager can be obtained, the call does nothing and no toast appears.
            if (clipboardManager != null) {

                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
                // Shown only after setPrimaryClip has returned. If copying throws, the exception
                // is swallowed and no message appears.
                AppUtils.showToast(ctx, "Text Copied To Clip Board !");
            }
        } catch (Exception ignored) {

        }
    }

    public final void initClipboardManager(Context context) {
        // A null context falls back to MyApp.getInstance(), so the application object must already
        // exist.
        clipboardManager = (ClipboardManager)
                (context != null ?
                        context.getSystemService(Context.CLIPBOARD_SERVICE) :
                        MyApp
                                .getInstance()
                                .getSystemService(Context.CLIPBOARD_SERVICE));
    }

    /**
     * Opens the original translator page in MainActivity's mainFrame.
     */
    public static void openTranslator(AppCompatActivity activity) {
        // The page goes on the back stack through openFragment, so back returns to the previous
        // page.
        AppUtils.openFragment(R.id.mainFrame, new TranslatorFragment(), activity);
    }

    /**
     * Opens the phrasebook categories in MainActivity's mainFrame.
     */
    public static void openPhrases(AppCompatActivity activity) {
        AppUtils.openFragment(R.id.mainFrame, new CategoriesFragment(), activity);
    }
}
