// Stand-in for the Facebook mediation adapter's com.google.ads.mediation.facebook.FacebookExtras (not
// served): builds the extras bundle of an ad request. Only the members the app calls.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {

    private boolean nativeBanner;

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        this.nativeBanner = nativeBanner;
        return this;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("native_banner", nativeBanner);
        return bundle;
    }
}
