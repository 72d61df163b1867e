// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (not served): the app only hands
// it on to AdView. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * Ignores the width in this stub; Google Mobile Ads computes an adaptive size from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
