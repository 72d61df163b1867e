/*
 * Drives the camera tab of MainActivityNew from a permission answer to the end of recognition. The
 * test plays the system camera or gallery, and also the cropper, by answering the intents the
 * activity started, then waits for home.imageProcessor to finish. The request codes checked are 16
 * for the camera permission, 102 for the capture, 15 for storage and 101 for the pick.
 * FileProvider's static roots are cleared on both sides of every test, because each test's images
 * and URIs come from its own directories.
 */
package app.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.MainActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.common.AppUtils;
import app.ocr.task.OcrTestSupport;
import app.ocr.task.TaskState;

/** The camera tab of the new home: a photo or a picked image, cropped, recognised, opens the translator tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest {
    private MainActivityNew home;

    @Before
    public void openCameraTab() throws Exception {
        OcrTestSupport.forgetFileProviderRoots();
        home = (MainActivityNew) Start.launchHome();
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // the launch's own
        home.findViewById(R.id.layoutOCR).performClick();
        // Waits until the capture control is in the view tree before any test taps it.
        Start.await(() -> home.findViewById(R.id.layoutCapture) != null);
    }

    @After
    public void forget() throws Exception {
        OcrTestSupport.forgetFileProviderRoots();
    }

    private void recognise() {
        // crop takes the crop request and answers it. Recognition then runs on the returned URI,
        // and the wait follows the task's status, not the screen.
        OcrTestSupport.crop(home);
        Start.await(() -> home.imageProcessor.getStatus() == TaskState.FINISHED);
    }

    @Test
    public void photoOfTextOpensTranslatorTabWithIt() throws Exception {
        OcrTestSupport.answer(home, R.id.layoutCapture, Manifest.permission.CAMERA, 16, true);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(102, capture.requestCode);
        // the camera writes its photo into the file it was handed
        OcrTestSupport.image(new File(AppUtils.capturedImagePath), 800, 300, 80, new Object[]{40, 180, "HELLO WORLD"});
        // The data intent is null: the photo is taken from the file, not from the result.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        recognise();

        // The recognised text moves the pager to page 0, where the translator tab's field holds
        // it.
        assertEquals(0, home.viewPager.getCurrentItem());
        EditText input = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Several fragments may be attached, and only a TranslatorFragment whose view is
            // created has the text field.
            if (f instanceof TranslatorFragment && f.getView() != null) input = f.getView().findViewById(R.id.text);
        }
        // trim() drops the whitespace around the recognised line, such as its closing newline.
        assertEquals("HELLO WORLD", input.getText().toString().trim());
    }

    @Test
    public void pickedImageWithoutTextAsksToTryAgain() throws Exception {
        OcrTestSupport.answer(home, R.id.layoutPick, Manifest.permission.READ_EXTERNAL_STORAGE, 15, true);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(101, pick.requestCode);
        // The blank image is written under the external files directory and shared through the
        // app's ".provider" authority, which gives the content URI a gallery would return.
        File blank = OcrTestSupport.image(new File(home.getExternalFilesDir(null), "blank.png"), 800, 300, 80);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(androidx.core.content.FileProvider.getUriForFile(home, home.getPackageName() + ".provider", blank)));
        recognise();

        // An image without text shows "Try Again" and leaves the pager on page 2 instead of moving
        // it to the translator at page 0.
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void deniedPermissionsOpenNothingAndPointToSettings() {
        OcrTestSupport.answer(home, R.id.layoutPick, Manifest.permission.READ_EXTERNAL_STORAGE, 15, false);
        // Waits for the explanation to appear in the activity window. The storage denial names the
        // gallery and the camera denial names capturing.
        Start.await(() -> OcrTestSupport.shown(home, "Permission was denied, but is necessary to take images from gallery."));
        OcrTestSupport.answer(home, R.id.layoutCapture, Manifest.permission.CAMERA, 16, false);
        Start.await(() -> OcrTestSupport.shown(home, "Permission was denied, but is necessary to capture images."));
        // peek, unlike get, leaves the queue as it is. answer already took the dialog starts, so
        // null means neither denial opened the picker or the camera.
        assertEquals(null, shadowOf(home).peekNextStartedActivityForResult());
    }
}
