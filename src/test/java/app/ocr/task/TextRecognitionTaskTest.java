/*
 * Runs the recognition task on images written by OcrTestSupport, inside a Robolectric activity
 * with native graphics so that bitmaps are really drawn and decoded. Each check builds a task on
 * that activity, sets a listener that stores the text, executes the task with a file URI, and
 * polls until its status is FINISHED. The expected text has one recognised line per line, each
 * ending in a newline, ordered by position on the page. It is empty when nothing can be read.
 */
package app.ocr.task;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrilix.all.language.translator.phrases.and.correction.translate.activities.OcrActivity;

import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The recognition task: its blocks top to bottom, and the empty text of an image without text or no image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRecognitionTaskTest {
    private AppCompatActivity activity;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume so that it can serve as the
        // task's context.
        activity = Robolectric.buildActivity(OcrActivity.class).setup().get();
    }

    private String recognise(File image) {
        // A one-element array lets the lambda store the result, since captured locals must be
        // effectively final.
        String[] result = new String[1];
        TextRecognitionTask task = new TextRecognitionTask(activity);
        task.setListener(text -> result[0] = text);
        task.execute(Uri.fromFile(image));
        // Relies on the status reaching FINISHED only after the listener has run; otherwise
        // result[0] could still be null.
        Start.await(() -> task.getStatus() == TaskState.FINISHED);
        return result[0];
    }

    @Test
    public void blocksComeTopToBottomWhateverTheReadingOrder() throws Exception {
        // Three columns: tesseract reads them left to right; the middle one starts lowest.
        File image = OcrTestSupport.image(new File(activity.getCacheDir(), "columns.png"), 1500, 900, 40,
                new Object[]{30, 100, "RED"}, new Object[]{30, 160, "GREEN"}, new Object[]{30, 220, "PINK"},
                new Object[]{600, 440, "ONE"}, new Object[]{600, 500, "THREE"}, new Object[]{600, 560, "FIVE"},
                new Object[]{1150, 300, "CAT"}, new Object[]{1150, 360, "SUN"});
        // Blocks are ordered by their top y: the left column at 100, then the right column at 300,
        // then the middle one at 440. Inside a block the lines keep their order.
        assertEquals("RED\nGREEN\nPINK\nCAT\nSUN\nONE\nTHREE\nFIVE\n", recognise(image));
    }

    @Test
    public void imageWithoutTextGivesEmptyText() throws Exception {
        // No texts are passed, so the image is plain white.
        assertEquals("", recognise(OcrTestSupport.image(new File(activity.getCacheDir(), "blank.png"), 800, 300, 80)));
    }

    @Test
    public void unreadableOrMissingImageGivesEmptyText() throws Exception {
        File notAnImage = new File(activity.getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            // The file has a .png name but holds text bytes and can't be decoded. The task still
            // finishes and reports empty text.
            out.write("HELLO WORLD".getBytes("UTF-8"));
        }
        assertEquals("", recognise(notAnImage));
        // A file that doesn't exist gives the same empty text.
        assertEquals("", recognise(new File(activity.getCacheDir(), "missing.png")));
    }

    @Test
    public void listenerAttachedWhileRunningGetsTheText() {
        String[] result = new String[1];
        TextRecognitionTask task = new TextRecognitionTask(activity);
        task.execute(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));
        // The listener is attached only after execute, so the text must still reach a listener set
        // while the task runs or after it has produced its result.
        task.setListener(text -> result[0] = text);
        Start.await(() -> task.getStatus() == TaskState.FINISHED);
        assertEquals("", result[0]);
    }
}
