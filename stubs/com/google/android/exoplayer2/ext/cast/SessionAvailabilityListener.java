// Stand-in for ExoPlayer's Cast extension (a Cast device, not served): no cast session ever becomes available.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {

    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
