// Stand-in for Google Mobile Ads / AdMob (ad server, not rebuilt): ads never fill.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
