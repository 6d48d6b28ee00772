// Stand-in for the Facebook Audience Network SDK (ad server, not rebuilt): ads never fill.
package com.facebook.ads;

public class NativeAd {
}
