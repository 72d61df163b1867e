/*
 * Reads an image from a content Uri and runs on-device text recognition on a half-resolution copy.
 * It joins the detected blocks into text ordered top to bottom, then left to right. The work runs
 * in doInBackground, and onPostExecute hands the text to the listener if the activity is still
 * alive. Clearing the listener while the task runs cancels it.
 */
package app.ocr.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextRecognitionTask extends BackgroundTask<Uri, Void, String> {

    /**
     * Receives the recognized text, an empty string on failure, or null when the recognizer is not
     * operational.
     */
    public interface ResultListener {
        void onResult(String resultText);
    }

    /**
     * Supplies the content resolver and the recognizer's context, and its finishing or destroyed
     * state decides whether work starts and whether the result is delivered.
     */
    public final AppCompatActivity activity;
    /**
     * May be null, and the result is then dropped.
     */
    public ResultListener listener;

    public TextRecognitionTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public String doInBackground(Uri... uris) {

        // A finishing or destroyed activity yields an empty string without opening the Uri.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return  "";

        Bitmap bitmap = null;

        // Only the first Uri is used. An empty argument list throws inside this try, and the
        // method returns an empty string.
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uris[0])) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 2 halves each dimension. A 4000x3000 image decodes to 2000x1500,
            // which at four bytes per ARGB_8888 pixel is 12,000,000 bytes instead of 48,000,000.
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;

            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            // A stream that does not decode to a bitmap skips recognition and reaches the final
            // empty-string return.
            if (bitmap != null) {

                TextRecognizer detector = null;
                try {
                    detector = new TextRecognizer.Builder(activity).build();
                    // When isOperational() is false the result is null, not the empty string of the other
                    // failure paths, so listeners must accept null.
                    if (detector.isOperational()) {
                        final SparseArray<TextBlock> detectedTextResult = detector
                                .detect(new Frame.Builder().setBitmap(bitmap).build());
                        final List<TextBlock> list = new ArrayList<>();
                        // Cancellation stops the copy early, so later blocks are left out of the
                        // sort and the text.
                        for (int i = 0; i < detectedTextResult.size() && !isCancelled(); i++) {
                            list.add(detectedTextResult.valueAt(i));
                        }
                        // order blocks top to bottom, then left to right
                        Collections
                                .sort(
                                        list,
                                        (e1, e2) -> {
                                            // Example: a block at top 10, left 50 and a block at
                                            // top 10, left 5 give top 0 and left 45, so the second
                                            // block sorts first.
                                            int top =
                                                    e1.getBoundingBox().top - e2.getBoundingBox().top;
                                            int left =
                                                    e1.getBoundingBox().left
                                                            - e2.getBoundingBox().left;

                                            return top != 0
                                                    ? top
                                                    : left;
                                        });

                        StringBuilder resultLines = new StringBuilder();
                        for (TextBlock block : list) {
                            if (isCancelled()) {
                                break;
                            }

                            // Each kept block is followed by a newline, so non-empty text ends
                            // with one.
                            if (block != null && block.getValue() != null) {
                                resultLines.append(block.getValue());
                                resultLines.append("\n");
                            }

                        }

                        return resultLines.toString();
                    } else {
                        return null;
                    }
                }
                catch (Exception ignored) {

                } finally {
                    // Runs after the return value has been computed, so the recognizer is released
                    // on the success path as well as after an exception.
                    if (detector != null) {
                        detector.release();
                    }
                }
            }
        }
        catch (Exception ignored) {
        }
        finally {
            try {
                // The bitmap is recycled on every path, after detection has finished with it.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception ignored) {
            }
        }

        // Reached when decoding fails or when an exception was swallowed above.
        return "";
    }

    @Override
    public void onPostExecute(String text) {
        // The superclass handler runs before the activity check, so it runs even when the result
        // is dropped.
        super.onPostExecute(text);
        try {

            // A result for a finishing or destroyed activity is dropped, and any exception thrown
            // by the listener is swallowed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;

            if (listener != null)
                listener.onResult(text);
        } catch (Exception ignore) {
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
        // Detaching the listener (null) while the task runs cancels it. The loops in doInBackground
        // check isCancelled and stop early. A listener attached while it runs gets its result.
        if (listener == null && getStatus() == TaskState.RUNNING) {
            cancel(true);
        }
    }
}
