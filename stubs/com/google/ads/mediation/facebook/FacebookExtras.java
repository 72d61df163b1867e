// Stand-in for the Facebook mediation adapter's com.google.ads.mediation.facebook.FacebookExtras (not
// served): builds the extras bundle of an ad request, which the stand-in ads don't read. Only the members the app calls.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {

    /**
     * Ignores the flag in this stub, and build returns an empty bundle; the real builder puts the
     * flag in the bundle.
     */
    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        return this;
    }

    public Bundle build() {
        return new Bundle();
    }
}
