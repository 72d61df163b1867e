// Stand-in for Google Mobile Vision's com.google.android.gms.vision.text.TextBlock (not served): one block
// of recognised text (its lines joined by "\n") and its bounding box in the frame's pixels.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock {

    private final String value;
    private final Rect boundingBox;

    public TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
