// Stand-in for the old image cropper's CropImage entry points that the app calls
// (`CropImage.activity(uri).setGuidelines(guidelines).start(activity)`, `CropImage.getActivityResult(intent)`).
// It hands on to the served android-image-cropper 4.5.0: the builder starts com.canhub.cropper.CropImageActivity
// for request 203, and getActivityResult reads that activity's CROP_IMAGE_EXTRA_RESULT back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

public final class CropImage {

    private CropImage() {
    }

    /** Builder for cropping the image at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop result in data, or null when there is none. */
    public static com.canhub.cropper.CropImage.ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return data.getParcelableExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT);
    }

    /** Crop activity builder. */
    public static final class ActivityBuilder {
        private final Uri source;
        private final CropImageOptions options = new CropImageOptions();

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Sets the guidelines shown over the crop window. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        /** Starts the crop activity for request code 203. */
        public void start(Activity activity) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
            bundle.putParcelable(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
            activity.startActivityForResult(intent, 203);
        }
    }
}
