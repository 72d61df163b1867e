/*
 * Lets the user pick a gallery image or take a camera photo, sends it through a crop screen, then
 * runs text recognition on the cropped image and hands the text back to the calling activity. The
 * click handlers lead to pickImageFromGallery or startCameraCapture. Each first checks a runtime
 * permission, and when the permission is granted from the dialog, onRequestPermissionsResult calls
 * the same method again. Images come back to onActivityResult as request 101 or 102 and go to
 * CropImage. The cropped result returns as 203, where recognizeText starts a TextRecognitionTask
 * whose listener, onTextRecognized, either finishes with RESULT_OK and the text under the "text"
 * extra or shows a retry toast.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.translate.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImageView;
import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.base.BaseActivity;
import app.common.AppUtils;
import app.helpers.system.NetworkChecker;
import app.ocr.task.StatusParser;
import app.ocr.task.TextRecognitionTask;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class OcrActivity extends BaseActivity {

    /**
     * The running recognition task. recognizeText replaces it on each call, and cancelRecognition
     * detaches it, including from onDestroy.
     */
    public TextRecognitionTask textRecognitionTask;
    /**
     * Built once in onCreate by initProgressDialog. It is not cancelable, so it stays up from
     * recognizeText until onTextRecognized hides it.
     */
    public ProgressDialog progressDialog;

    /**
     * Absolute path of the temp file the camera app writes to. It is set in captureImage, kept in
     * the saved instance state, and read back when request 102 returns.
     */
    public String imagePath;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onCaptureClicked(View view) {
        startCameraCapture();
    }

    private void onPickClicked(View view) {
        pickImageFromGallery();
    }

    /**
     * Opens this app's system settings page so the user can grant storage access after a refusal.
     * If no activity resolves the intent, the tap does nothing.
     */
    private void onPermissionSettingsForGalleryClicked(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "com.ralrilix.all.language.translator.phrases.and.correction", null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Identical to onPermissionSettingsForGalleryClicked. The camera denial message in
     * onRequestPermissionsResult uses it as its action.
     */
    private void onPermissionSettingsForCameraClicked(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "com.ralrilix.all.language.translator.phrases.and.correction", null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    /**
     * Runs on the thread started by startCameraCapture. It creates an empty temp JPEG in the app's
     * external files directory, stores its path in imagePath, and asks the camera app to write
     * into it as request 102. The 102 branch of onActivityResult ignores the returned data and
     * rebuilds the Uri from imagePath.
     */
    private void captureImage() {
        // Any failure, such as the temp file not being created, is swallowed, and no camera opens.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File imageFile = File.createTempFile("temp", ".jpg", activity.getExternalFilesDir(null));
                imagePath = imageFile.getAbsolutePath();

                Uri imageUri;
                // From API 23 it uses a FileProvider content Uri with the authority packageName +
                // ".provider" and grants read access. Older versions get a plain file Uri.
                // onActivityResult repeats the same rule, so both must stay in step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 102);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Listener for the recognition task. Null or empty text keeps the screen open with a retry
     * toast. Otherwise the text goes back to the caller under the "text" extra and the activity
     * closes.
     */
    private void onTextRecognized(String recognizedText) {
        hideProgress();
        if (TextUtils.isEmpty(recognizedText)) {
            AppUtils.showToast(activity, "Try Again");
        } else {
            Intent data = new Intent();
            data.putExtra("text", recognizedText);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Shows the shared dialog unless the activity is finishing or the dialog was never built.
     * Calling it while the dialog is already shown does nothing.
     */
    public final void showProgress() {
        try {
            if (!activity.isFinishing() && progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismisses the dialog only if it is showing, and only while the activity is neither finishing
     * nor destroyed. Exceptions are swallowed.
     */
    public final void hideProgress() {
        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * onCreate calls this before any result can arrive. If construction fails, progressDialog
     * stays null and showProgress and hideProgress skip it.
     */
    public final void initProgressDialog() {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests 101 (gallery) and 102 (camera) forward the image through CropImage with crop guidelines
     * ON. Request 203 reads a CropResult from the returned data. Any other request returns
     * silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // A parsed result with RESULT_OK and a content Uri starts recognition. RESULT_OK with
            // no Uri, or result code 204, falls through to the retry toast. Any other outcome,
            // including 203 with null data, returns silently.
            if (requestCode == 203 && data != null) {
                CropImageView.CropResult result = StatusParser.instance.parse(data);
                if (result != null && resultCode == RESULT_OK) {
                    Uri resultUri = result.getUriContent();
                    if (resultUri != null) {
                        recognizeText(resultUri);
                        return;
                    }
                } else if (resultCode != 204) {
                    // cancelled
                    return;
                }
            } else if (requestCode == 101 && data != null && resultCode == RESULT_OK) {
                // A gallery pick without a Uri returns silently. Otherwise the image opens in the
                // crop screen, whose result this handler expects back as request 203.
                Uri selectedImageUri = data.getData();
                if (selectedImageUri == null) {
                    return;
                }
                CropImage.activity(selectedImageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
                return;
            } else if (requestCode == 102 && resultCode == RESULT_OK) {
                // imagePath is set by captureImage, or restored in onCreate if the activity was
                // recreated while the camera was open. The Uri is built the same way as in
                // captureImage.
                File imageFile = new File(imagePath);
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }

                if (imageUri != null) {
                    CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
                    return;
                }
            } else {
                return;
            }
            // Reached from the 203 branch for result code 204 or a missing Uri, and from the 102
            // branch when no Uri was built.
            AppUtils.showToast(activity, "Try Again");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        initProgressDialog();
        // Restores the camera target path so a later result for request 102 still finds the file
        // after recreation.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }

        findViewById(R.id.ic_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.layoutCapture).setOnClickListener(this::onCaptureClicked);
        findViewById(R.id.layoutPick).setOnClickListener(this::onPickClicked);

        // Loads a native ad into the adFrame layout through the nativeAdManager field inherited
        // from BaseActivity.
        nativeAdManager.loadNativeAd(activity, getString(R.string.native_banner_id), (LinearLayout) findViewById(R.id.adFrame), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target path. It pairs with the restore in onCreate.
        outState.putString("imagePath", imagePath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the task's listener so this activity is no longer registered for its result.
        cancelRecognition();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Codes 15 and 16 match the requests made in checkStoragePermission and
            // checkCameraPermission. Each request asks for one permission, so only the first grant
            // result is read. A grant retries the original action; a denial shows a message whose
            // action opens the settings page.
            if (grantResults.length > 0) {
                if (requestCode == 15) {
                    // Permission for reading storage.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickImageFromGallery();
                    } else {
                        AppUtils.showMessageWithAction(activity, "Permission was denied, but is necessary to take images from gallery.", "Settings", this::onPermissionSettingsForGalleryClicked);
                    }
                } else if (requestCode == 16) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startCameraCapture();
                    } else {
                        AppUtils.showMessageWithAction(activity, "Permission was denied, but is necessary to capture images.", "Settings", this::onPermissionSettingsForCameraClicked);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs camera permission and a network connection. Without permission a request is started
     * and this returns; onRequestPermissionsResult calls it again on a grant. Without a connection
     * a toast is shown. captureImage then runs on a new thread, which also starts the camera
     * activity.
     */
    public final void startCameraCapture() {
        if (checkCameraPermission(activity)) {
            try {
                if (NetworkChecker.getInstance(activity).isOnline(activity)) {
                    // create new thread to capture image
                    new Thread(this::captureImage).start();
                } else {
                    AppUtils.showToast(activity, "No Internet Connection");
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Needs storage permission and a network connection, then opens a chooser for gallery images
     * whose result returns as request 101. If nothing can handle the pick intent, nothing happens.
     */
    public final void pickImageFromGallery() {
        // If system os is Marshmallow or Above, we need to request run time permission
        if (checkStoragePermission(activity)) {
            try {
                if (NetworkChecker.getInstance(activity).isOnline(activity)) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                    // Verify that the intent will resolve to an activity
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivityForResult(Intent.createChooser(intent, "Select Image"), 101);
                    }
                } else {
                    AppUtils.showToast(activity, "No Internet Connection");
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Shows the dialog and detaches any earlier task so it no longer reports to this activity. It
     * then starts a fresh task with onTextRecognized as its listener.
     */
    public final void recognizeText(Uri imageUri) {
        showProgress();
        cancelRecognition();
        textRecognitionTask = new TextRecognitionTask(activity);
        textRecognitionTask.setListener(this::onTextRecognized);
        textRecognitionTask.execute(imageUri);
    }

    /**
     * Silences the task, which also cancels it if it is still running. The field keeps its reference.
     */
    public final void cancelRecognition() {
        if (textRecognitionTask != null) {
            textRecognitionTask.setListener(null);
        }
    }

    /**
     * Returns true when the permission is already held, or on API levels below 23, where
     * permissions are granted at install. Otherwise it requests CAMERA with code 16, directly or
     * after a rationale message, and returns false. The outcome then arrives in
     * onRequestPermissionsResult.
     */
    public final boolean checkCameraPermission(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                // Show an explanation to the user *asynchronously*. After the user
                // sees the explanation, try again to request the permission.
                AppUtils.showMessageWithAction(activity, "Camera permission is necessary to capture images.", "OK", view -> {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 16);
                });
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 16);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same flow as checkCameraPermission, for READ_EXTERNAL_STORAGE under request code 15.
     */
    public final boolean checkStoragePermission(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously*. After the user
                // sees the explanation, try again to request the permission.
                AppUtils.showMessageWithAction(activity, "Read Storage permission is necessary to take images from gallery", "OK", view -> {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                });
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
            }
            return false;
        } else {
            return true;
        }
    }
}
