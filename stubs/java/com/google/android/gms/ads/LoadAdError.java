// Stand-in for the AdMob class com.google.android.gms.ads.LoadAdError, because the served
// play-services-ads builds lack members the app calls and ads are not rebuilt here. Written from the
// app's callers: only the members they use.
package com.google.android.gms.ads;

/**
 * The error every load of this stand-in reports.
 */
public class LoadAdError extends AdError {

    /**
     * The message of the only outcome a load has here: no ad to show.
     */
    public static final String NO_FILL = "No fill: this build serves no ads.";

    public LoadAdError(String message) {
        super(message);
    }
}
