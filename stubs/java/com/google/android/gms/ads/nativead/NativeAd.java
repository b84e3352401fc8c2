// Stand-in for the AdMob class com.google.android.gms.ads.nativead.NativeAd, because the served
// play-services-ads builds lack members the app calls and ads are not rebuilt here. Written from the
// app's callers: only the members they use.
package com.google.android.gms.ads.nativead;

/**
 * A native ad. No instance is ever made, since every load reports "no fill".
 */
public abstract class NativeAd {

    public abstract void destroy();

    /**
     * Receives a loaded native ad. The callers pass a lambda, so it is an interface.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
