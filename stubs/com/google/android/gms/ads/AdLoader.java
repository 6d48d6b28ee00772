// Stand-in for Google Mobile Ads / AdMob (ad server, not rebuilt): ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }

    private AdLoader() {
    }

    // No ad fills; the AdListener the code passes has no failure callback to call.
    public void loadAds(AdRequest request, int maxNumberOfAds) {
    }

    public boolean isLoading() {
        return false;
    }
}
