// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (not served).
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        private final VideoOptions options = new VideoOptions();

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return options;
        }
    }
}
