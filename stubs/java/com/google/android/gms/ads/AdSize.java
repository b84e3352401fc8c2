// Stand-in for the AdMob class com.google.android.gms.ads.AdSize, because the served
// play-services-ads builds lack members the app calls and ads are not rebuilt here. Written from the
// app's callers: only the members they use.
package com.google.android.gms.ads;

/**
 * A banner size in dp. The callers pass -1 and -2 for full width and automatic height.
 */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
