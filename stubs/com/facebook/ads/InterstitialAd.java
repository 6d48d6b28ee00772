// Stand-in for the Facebook Audience Network SDK (ad server, not rebuilt): ads never fill.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    // No listener is given, so a load that does not fill has no one to tell.
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
