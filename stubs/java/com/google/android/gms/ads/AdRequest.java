// Stand-in for the AdMob class com.google.android.gms.ads.AdRequest, because the served
// play-services-ads builds lack members the app calls and ads are not rebuilt here. Written from the
// app's callers: only the members they use.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing, since no load is sent anywhere.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        /**
         * The timeout is accepted and ignored, since no request goes out.
         */
        public Builder setHttpTimeoutMillis(int millis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
