// Stand-in for ExoPlayer's Cast extension (a Cast device, not served): no cast session ever becomes available.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.api.PendingResult;

public class CastPlayer {

    public CastPlayer(CastContext castContext) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
    }

    // Nothing ever plays on a cast device, so there are no player events.
    public void addListener(Player.EventListener listener) {
    }

    // No session ever becomes available, so the listener is never called.
    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
    }

    // No session is ever available.
    public boolean isCastSessionAvailable() {
        return false;
    }

    // Without a session there is no request to wait for (the callers ignore the result).
    public PendingResult<?> loadItem(MediaQueueItem item, long positionMs) {
        return null;
    }
}
