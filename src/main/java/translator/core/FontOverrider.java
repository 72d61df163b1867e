/*
 * Swaps one static Typeface field by reflection, so later uses of that default face draw with the
 * asset font.
 */
package translator.core;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/** Replaces one of Typeface's static default faces (e.g. MONOSPACE) with a font from the assets. */
public class FontOverrider {
    public static final FontOverrider instance = new FontOverrider();

    public void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) throws Exception {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        field.setAccessible(true);
        // A null receiver sets the static field, and a misspelled name makes getDeclaredField
        // throw NoSuchFieldException out to the caller.
        field.set(null, typeface);
    }
}
