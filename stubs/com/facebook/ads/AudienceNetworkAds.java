// Stand-in for the Facebook Audience Network SDK (ad server, not rebuilt): ads never fill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
