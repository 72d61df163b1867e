/*
 * Builds the fixtures the photo-to-text tests share: a PNG with black text on white, a faked
 * answer from the cropper, a simulated answer to a permission dialog, and a search of the window's
 * views for a shown string. A test usually writes the image, taps a control and settles its
 * permission with answer, then calls crop to finish the crop request the activity started, and
 * finally waits for recognition. crop, and tests that hand out file URIs, go through FileProvider,
 * whose static root cache forgetFileProviderRoots empties before and after such tests.
 */
package app.ocr.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Test support for the photo jobs: images with text, the cropper's answer, waiting for the recognition. */
public final class OcrTestSupport {

    /** Writes a white PNG with each {x, y, text} drawn in black at the given text size. */
    public static File image(File file, int width, int height, float size, Object[]... texts) throws Exception {
        // A white fill gives every pixel a known background, so only the drawn strings carry ink
        // for the recognizer.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        // Each entry is read as {Integer x, Integer y, String text}, and any other element types
        // throw ClassCastException. The y is the text baseline, not its top, so a y near 0 draws
        // the letters mostly above the image. With no entries the result is a plain white image.
        for (Object[] t : texts) canvas.drawText((String) t[2], (int) t[0], (int) t[1], paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and the pixels reach the
            // recognizer unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Answers the crop request (203) that the caller started, as the cropper does when the whole image is kept
     * (the cropper itself needs OpenGL, which Robolectric lacks).
     */
    public static void crop(Activity caller) {
        // Registers FileProvider with Robolectric so that content URIs of that provider can be
        // resolved while the result is handled.
        Robolectric.setupContentProvider(FileProvider.class);
        // Takes the next start for a result and removes it from the queue, so any earlier unread
        // start would be taken here instead.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(203, started.requestCode);
        // The image the caller asked to crop is read back from the cropper's extras bundle and
        // returned as both the original and the cropped URI, so the whole image counts as the
        // crop.
        Uri source = started.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Intent result = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(source, source, null, new float[8], new Rect(), 0, new Rect(), 1));
        // The request code and the callback target are found by matching this intent, so the
        // answer reaches the caller's onActivityResult as a real cropper's would.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** The user answers the permission request that a tap on a control of the activity made. */
    public static void answer(Activity activity, int control, String permission, int requestCode, boolean grant) {
        // The click must lead to requestPermissions with the given code. If the control does not
        // ask, for example because the permission is already held, the assertion fails.
        activity.findViewById(control).performClick();
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        // Granting in the shadow application before the callback makes later permission checks
        // agree with the answer. On denial the permission stays ungranted.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permission);
        // The callback is called directly because Robolectric shows no dialog. One permission is
        // passed with its one result.
        activity.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Whether a text view of the activity's window shows the text. */
    public static boolean shown(Activity activity, String text) {
        // Starting at the decor view covers the whole activity window, but not views in separate
        // windows such as dialogs.
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that stops at the first TextView, EditText and Button included, whose
     * whole text equals the string. contentEquals compares characters only, so spans don't matter,
     * while a partial match or a different case does not count.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * FileProvider keeps its roots in a static map, which outlives a test's temporary folders in one
     * Robolectric sandbox; a test that shares files through it starts and ends with that map empty.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // The private static field is reached by reflection. If the field is absent,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
