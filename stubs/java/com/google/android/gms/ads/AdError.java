// Stand-in for the AdMob class com.google.android.gms.ads.AdError, because the served
// play-services-ads builds lack members the app calls and ads are not rebuilt here. Written from the
// app's callers: only the members they use.
package com.google.android.gms.ads;

/**
 * An ad error with a readable message.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The callers log "Error: " + error, so the text is the message.
     */
    @Override
    public String toString() {
        return message;
    }
}
