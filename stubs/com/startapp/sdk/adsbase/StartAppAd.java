// Stand-in for the StartApp SDK (ad server, not rebuilt): ads never fill.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    // No ad has filled, so nothing is shown.
    public static void showAd(Context context) {
    }
}
