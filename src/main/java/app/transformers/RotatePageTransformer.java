/*
 * Swings each page around its bottom-centre point as it scrolls, with rotation equal to position
 * times 18.75 degrees: position 1 tilts 18.75° and position -0.5 tilts -9.375°.
 */
package app.transformers;

import android.view.View;

public class RotatePageTransformer extends BasePageTransformer {

    @Override
    public boolean isFixedPosition() {
        return true;
    }

    @Override
    public void transformContent(View page, float position) {
        float width = page.getWidth();
        float height = page.getHeight();
        float max = 1.25f;
        page.setPivotX(width * 0.5f);
        page.setPivotY(height * 1.0f);
        page.setRotation(position * -15f * -max);
    }
}
