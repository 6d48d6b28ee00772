/*
 * Reports whether the device's active network is a mobile data link, by asking the connectivity
 * service for the active network and checking its type.
 */
package com.aldavex.liveengine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

    /**
     * True when the active network is a mobile data connection.
     */
    public static boolean isOnMobileConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, and that counts as not mobile.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
