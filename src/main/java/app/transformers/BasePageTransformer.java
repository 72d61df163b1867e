/*
 * ViewPager2 page transformer base that first resets every page to a neutral state and then lets a
 * subclass apply its own effect, so values from an earlier frame never carry over.
 */
package app.transformers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public abstract class BasePageTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        applyDefaults(page, position);
        transformContent(page, position);
    }

    public boolean isFadeEnabled() {
        return true;
    }

    public abstract boolean isFixedPosition();

    public abstract void transformContent(View page, float position);

    public void applyDefaults(View page, float position) {
        float pageWidth = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // When isFixedPosition() is true, the page moves with the scroll. When it is false, the
        // scroll is cancelled: a width of 1080 at position 0.5 gives -540, so the page stays over
        // the viewport.
        page.setTranslationX(isFixedPosition() ? 0 : -pageWidth * position);
        if (isFadeEnabled()) {
            page.setAlpha((position <= -1 || position >= 1) ? 0f : 1f);
        } else {
            page.setAlpha(1);
        }
    }

}
