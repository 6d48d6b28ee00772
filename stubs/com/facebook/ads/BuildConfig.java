// Stand-in for the Facebook Audience Network SDK (ad server, not rebuilt): ads never fill.
package com.facebook.ads;

public final class BuildConfig {

    // The SDK is a release build.
    public static final boolean DEBUG = false;
}
