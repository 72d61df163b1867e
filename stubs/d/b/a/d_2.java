// Stand-in for the old image cropper's CropImage entry points, under the shrunk names the app calls
// (`d_2.a(uri).c(guidelines).d(activity)`, `d_2.a_4.b(intent)`, `d_2.b_2`). It hands on to the served
// android-image-cropper 4.5.0: the builder starts com.canhub.cropper.CropImageActivity for request 203,
// and a_4.b reads that activity's CROP_IMAGE_EXTRA_RESULT back as a CropImageView.CropResult.
package d.b.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

public final class d_2 {

    private d_2() {
    }

    /** Builder for cropping the image at uri. */
    public static a a(Uri uri) {
        return new a(uri);
    }

    /** Crop activity builder. */
    public static final class a {
        private final Uri source;
        private final CropImageOptions options = new CropImageOptions();

        a(Uri source) {
            this.source = source;
        }

        /** Sets the guidelines shown over the crop window. */
        public a c(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        /** Starts the crop activity for request code 203. */
        public void d(Activity activity) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, source);
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
            activity.startActivityForResult(intent, 203);
        }
    }

    /** Reading the crop activity's result. */
    public static final class a_4 {
        private a_4() {
        }

        /** The crop result in data, or null when there is none. */
        public static b_2 b(Intent data) {
            if (data == null) return null;
            CropImage.ActivityResult r = data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            return r == null ? null : new b_2(r);
        }
    }

    /** The crop activity's result. */
    public static final class b_2 extends CropImageView.CropResult {
        b_2(CropImageView.CropResult r) {
            super(r.getOriginalBitmap(), r.getOriginalUri(), r.getBitmap(), r.getUriContent(), r.getError(),
                    r.getCropPoints(), r.getCropRect(), r.getWholeImageRect(), r.getRotation(), r.getSampleSize());
        }
    }
}
