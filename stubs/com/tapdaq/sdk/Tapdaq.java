// Stand-in for the Tapdaq SDK (ad server, not rebuilt): ads never fill.
package com.tapdaq.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;

public class Tapdaq {

    private static final Tapdaq INSTANCE = new Tapdaq();

    private final TapdaqConfig mConfig = new TapdaqConfig();

    public static Tapdaq getInstance() {
        return INSTANCE;
    }

    public TapdaqConfig config() {
        return mConfig;
    }

    // Reports "no fill" to the listener, later, on the main thread.
    public void loadVideo(Activity activity, String placementTag, final TMAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.didFailToLoad(new TMAdError("No fill")));
    }

    // No video has loaded, so nothing is shown.
    public void showVideo(Activity activity, String placementTag, TMAdListener listener) {
    }
}
