// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served): the stand-in ads
// load without network, so a request carries nothing they read. Only the members the app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        private final AdRequest request = new AdRequest();

        /**
         * Drops the extras in this stub; Google Mobile Ads sends them with the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
