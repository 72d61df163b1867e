/*
 * Pulls the crop result out of an activity result Intent through the cropper library, using one
 * shared stateless instance.
 */
package app.ocr.task;

import android.content.Intent;

import com.canhub.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

public final class StatusParser {

    public static final StatusParser instance = new StatusParser();

    public final CropImageView.CropResult parse(Intent data) {

        return CropImage.getActivityResult(data);

    }


}
