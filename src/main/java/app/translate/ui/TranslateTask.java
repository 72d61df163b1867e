/*
 * Runs one translation as a background task with a progress dialog around it. onPreExecute shows a
 * dialog the user cannot dismiss, doInBackground translates the first argument between the two
 * languages, and onPostExecute closes the dialog and passes the result to whichever listener is
 * set at that moment.
 */
package app.translate.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import app.helpers.system.TranslationHelper;
import app.ocr.task.BackgroundTask;
import app.ocr.task.TaskState;

public class TranslateTask extends BackgroundTask<String, Void, String> {

    public final Activity activity;
    public final int direction;
    public final String sourceLang;
    public final String targetLang;
    public ProgressDialog progressDialog;
    public ResultListener listener;
    public TranslateTask(Activity activity, int direction, String sourceLang, String targetLang) {
        this.activity = activity;
        this.direction = direction;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }
    
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.showProgress();
    }
    
    public final void dismissProgress() {
        // Checks isShowing, so calling it when the dialog is already closed or never shown does
        // nothing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
    @Override
    public String doInBackground(String... text) {
        String result = null;
        // Direction 1 swaps the order of the two languages
        if (direction == 1) {
            // Only text[0] is translated, so execute needs at least one argument. For example,
            // with sourceLang "en", targetLang "de" and direction 1 the call is translate(text,
            // "de", "en"); any other direction keeps "en" to "de".
            result = TranslationHelper.translate(text[0], this.targetLang, this.sourceLang);
        } else {
            result = TranslationHelper.translate(text[0], this.sourceLang, this.targetLang);
        }
        return result;
    }
    
    @Override
    public void onPostExecute(String result) {
        this.dismissProgress();
        ResultListener listener = this.listener;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
        // Clearing the listener cancels the task if it is still running; a new one gets the result.
        if (listener == null && this.getStatus() == TaskState.RUNNING) {
            this.cancel(true);
        }
    }
    
    public final void showProgress() {
        // Not cancelable by back or an outside touch, so dismissProgress in onPostExecute is what
        // closes it.
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage("Translation");
        this.progressDialog.show();
    }
    public interface ResultListener
    {
        void onResult(String result);
    }
}
