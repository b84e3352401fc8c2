// Stand-in for the AdMob class com.google.android.gms.ads.nativead.NativeAdOptions, because the
// served play-services-ads builds lack members the app calls and ads are not rebuilt here. Written
// from the app's callers: only the members they use.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/**
 * Options of a native ad load. They hold nothing, since no native ad is delivered here.
 */
public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
