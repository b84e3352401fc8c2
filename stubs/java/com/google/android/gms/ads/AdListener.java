// Stand-in for the AdMob class com.google.android.gms.ads.AdListener, because the served
// play-services-ads builds lack members the app calls and ads are not rebuilt here. Written from the
// app's callers: only the members they use.
package com.google.android.gms.ads;

/**
 * Receives the events of a banner or native ad load. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
