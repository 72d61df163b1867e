// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (not served).
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    /**
     * Takes no domain in this stub, unlike Google Mobile Ads, whose AdError also carries one.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
