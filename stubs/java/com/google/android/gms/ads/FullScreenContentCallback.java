// Stand-in for the AdMob class com.google.android.gms.ads.FullScreenContentCallback, because the
// served play-services-ads builds lack members the app calls and ads are not rebuilt here. Written
// from the app's callers: only the members they use.
package com.google.android.gms.ads;

/**
 * Receives the events of a full-screen ad. Every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
