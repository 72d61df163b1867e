/*
 * Robolectric tests that drive OcrActivity the way the home screen opens it. Setup registers a
 * fake gallery app and a fake camera app, taps the camera icon on home, checks the start request
 * and builds OcrActivity from that intent, so each test begins on a freshly launched OCR screen.
 * Each test then answers a permission prompt, feeds an image back as a gallery or camera result,
 * crops and waits for the recognition task, and checks the result intent, a toast or a denial
 * message. The file-provider roots are forgotten before and after each test, and online mode is
 * switched off after it.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.translate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.ocr.task.OcrTestSupport;
import app.ocr.task.TaskState;

/** OcrActivity as the translator tab opens it (request 200): pick or capture, crop, recognise, hand the text back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrActivityTest {
    /**
     * The home activity that starts OCR; in the first test it also receives the OCR result and
     * fills the clipboard.
     */
    private Activity home;
    /**
     * The start request home made; its intent builds the OCR screen and is reused when the result
     * is handed back to home.
     */
    private ShadowActivity.IntentForResult opened;
    private OcrActivity ocr;
    /**
     * Kept so a test can recreate the activity as the system would.
     */
    private ActivityController<OcrActivity> controller;

    @Before
    public void open() throws Exception {
        OcrTestSupport.forgetFileProviderRoots();
        home = Start.launchHome();
        // Robolectric's device network has no internet capability until it is given one.
        Start.online(home, true);
        // a gallery and a camera app on the device
        PackageManager pm = home.getPackageManager();
        addApp(pm, "gallery", new IntentFilter(Intent.ACTION_PICK), "image/*");
        addApp(pm, "camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE), null);
        // Tapping the camera icon is what starts OcrActivity; the test reads that start back
        // instead of starting the screen itself.
        home.findViewById(R.id.ic_camera).performClick();
        opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OcrActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(200, opened.requestCode);
        // setup runs the activity up to resumed with the exact intent home sent, extras included.
        controller = Robolectric.buildActivity(OcrActivity.class, opened.intent).setup();
        ocr = controller.get();
        while (shadowOf(ocr).getNextStartedActivityForResult() != null) ; // the launch's own
    }

    @After
    public void restore() throws Exception {
        Start.online(home, false);
        OcrTestSupport.forgetFileProviderRoots();
    }

    /**
     * Registers an activity of package device.<name> with the filter, so the package manager can
     * resolve the intent to it. CATEGORY_DEFAULT is added because startActivity adds that category
     * to implicit intents, and a filter without it does not match them.
     */
    private static void addApp(PackageManager pm, String name, IntentFilter filter, String type) throws Exception {
        ComponentName app = new ComponentName("device." + name, "device." + name + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        shadowOf(pm).addActivityIfNotPresent(app);
        shadowOf(pm).addIntentFilterForActivity(app, filter);
    }

    /**
     * Crops through OcrTestSupport, then waits until textRecognitionTask reports FINISHED;
     * checking the result any earlier would race the background recognition.
     */
    private void recognise() {
        OcrTestSupport.crop(ocr);
        Start.await(() -> ocr.textRecognitionTask.getStatus() == TaskState.FINISHED);
    }

    @Test
    public void textOfPickedImageGoesBackAndOntoTheClipboard() throws Exception {
        // Taps the pick button and answers the storage permission prompt with true; the gallery
        // pick that follows must use request code 101.
        OcrTestSupport.answer(ocr, R.id.layoutPick, Manifest.permission.READ_EXTERNAL_STORAGE, 15, true);
        ShadowActivity.IntentForResult pick = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        // Writes photo.png into the app's external files directory with HELLO WORLD drawn on it.
        File photo = OcrTestSupport.image(new File(ocr.getExternalFilesDir(null), "photo.png"), 800, 300, 80,
                new Object[]{40, 180, "HELLO WORLD"});
        // A gallery returns a content URI, not a path, so the file is offered through the app's
        // <package>.provider authority.
        Uri picked = FileProvider.getUriForFile(ocr, ocr.getPackageName() + ".provider", photo);
        // Answers the pick with RESULT_OK and the URI as data, as the gallery app would.
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        recognise();

        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        // Trimmed, so whitespace around the recognised text does not fail the check.
        assertEquals("HELLO WORLD", shadowOf(ocr).getResultIntent().getStringExtra("text").trim());
        assertTrue(ocr.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller, so the test
        // passes it to home by hand; home then puts the text on the clipboard.
        shadowOf(home).receiveResult(opened.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HELLO WORLD", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
    }

    @Test
    public void photoWithoutTextAsksToTryAgainAndStays() throws Exception {
        // Answers the camera permission prompt from the capture button with true.
        OcrTestSupport.answer(ocr, R.id.layoutCapture, Manifest.permission.CAMERA, 16, true);
        // The capture request may not start at once, so the test waits for it before reading it.
        Start.await(() -> shadowOf(ocr).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(102, capture.requestCode);
        // The camera writes the photo to this output URI and returns no data, which is why
        // onActivityResult gets null below.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The system recreates the screen while the camera app is open.
        ocr = controller.recreate().get();
        // Writes a blank image at the recreated instance's imagePath, so this only passes if the
        // path survives recreation.
        OcrTestSupport.image(new File(ocr.imagePath), 800, 300, 80);
        // Called directly with the capture request code and null data, matching what a camera
        // given EXTRA_OUTPUT returns.
        ocr.onActivityResult(102, Activity.RESULT_OK, null);
        recognise();

        // An image with no text gives the Try Again toast and keeps the screen open for another
        // attempt.
        assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(ocr.isFinishing());
    }

    @Test
    public void deniedPermissionsExplainWhyTheyAreNeeded() {
        // Answers the storage permission prompt with false; the explanation is awaited because it
        // may not appear at once.
        OcrTestSupport.answer(ocr, R.id.layoutPick, Manifest.permission.READ_EXTERNAL_STORAGE, 15, false);
        Start.await(() -> OcrTestSupport.shown(ocr, "Permission was denied, but is necessary to take images from gallery."));
        OcrTestSupport.answer(ocr, R.id.layoutCapture, Manifest.permission.CAMERA, 16, false);
        Start.await(() -> OcrTestSupport.shown(ocr, "Permission was denied, but is necessary to capture images."));
        // Neither denial opened the gallery or the camera.
        assertEquals(null, shadowOf(ocr).peekNextStartedActivityForResult());
    }
}
