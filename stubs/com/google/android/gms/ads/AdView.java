// Stand-in for Google Mobile Ads / AdMob (ad server, not rebuilt): ads never fill.
package com.google.android.gms.ads;

public class AdView {

    public void destroy() {
    }
}
