// Stand-in for Google Mobile Ads / AdMob (ad server, not rebuilt): ads never fill.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }

    private NativeAdOptions() {
    }
}
