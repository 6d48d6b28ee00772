// Stand-in for Google Mobile Ads / AdMob (ad server, not rebuilt): ads never fill.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
