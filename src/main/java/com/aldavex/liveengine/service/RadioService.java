/*
 * Plays the first stream of a Radio in an ExoPlayer inside a foreground service, and reports its
 * state over EventBus. RadioManager starts it with the radio as an intent extra, and
 * onStartCommand either plays that radio or, for ACTION_STOP, releases the player and stops. A
 * Long event equal to ACTION_TOGGLE, handled on the main thread, flips play and pause, or prepares
 * the stream again after an error. Each posted status is also kept in mStatus so it can be
 * replayed when the same radio is bound again. The notification shows the bitmap that RadioManager
 * holds.
 */
package com.aldavex.liveengine.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.player.RadioPlayerActivity;
import com.aldavex.liveengine.view.MyPlayerView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays a radio's first stream in the background with a media notification. On EventBus, the Long
 * ACTION_TOGGLE toggles play and pause, and the playback status is posted as a STATUS_ String.
 * ACTION_STOP stops playing and the service.
 */
public class RadioService extends Service {

    /**
     * Set on the stop action's PendingIntent and matched against the incoming intent's action.
     */
    public static final String ACTION_STOP = "com.mcakir.radio.player.ACTION_STOP";
    /**
     * Subscribers post a boxed Long, and onEvent compares it by value with this constant.
     */
    public static final long ACTION_TOGGLE = 12L;

    /**
     * Posted as plain Strings, so every EventBus subscriber that takes a String receives them.
     */
    public static final String STATUS_LOADING = "PlaybackStatus_LOADING";
    public static final String STATUS_PLAYING = "PlaybackStatus_PLAYING";
    public static final String STATUS_PAUSED = "PlaybackStatus_PAUSED";
    public static final String STATUS_STOPPED = "PlaybackStatus_STOPPED";
    public static final String STATUS_ERROR = "PlaybackStatus_ERROR";

    private static final String CHANNEL_ID = "radio_player";
    /**
     * The same id on each startForeground call makes a new radio replace the notification instead
     * of adding one.
     */
    private static final int NOTIFICATION_ID = 12;

    private SimpleExoPlayer mPlayer;
    private Radio mRadio;
    /**
     * Holds the last posted status, so a rebind of the same radio can report it again.
     */
    private String mStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregister in onDestroy, so toggle events reach only a live service.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every return is START_NOT_STICKY, so the system does not recreate the service after
        // killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (ACTION_STOP.equals(intent.getAction())) {
            // stop releases the player and posts STATUS_STOPPED before stopSelf ends the service.
            stop();
            stopSelf();
            return START_NOT_STICKY;
        }
        Radio radio = (Radio) intent.getSerializableExtra(RadioPlayerActivity.RADIO_EXTRA);
        // An intent without a radio extra leaves current playback untouched.
        if (radio != null) {
            play(radio);
        }
        return START_NOT_STICKY;
    }

    private void play(Radio radio) {
        String link = firstLink(radio);
        // The same radio bound again (e.g. from the notification) keeps playing.
        if (mPlayer != null && mPlayer.getPlayerError() == null && link != null
                && TextUtils.equals(link, firstLink(mRadio))) {
            // Reached only when a player exists without an error and the new first link equals the
            // current one. Only the notification and the last status are refreshed, and playback
            // is not restarted. A null link never matches.
            mRadio = radio;
            showNotification();
            postStatus(mStatus);
            return;
        }
        // Any other radio, or a player in error, gets a fresh player, and the old one is released
        // first.
        releasePlayer();
        mRadio = radio;
        // With no link, STATUS_ERROR is posted and the foreground notification removed. mRadio
        // already points to the new radio.
        if (link == null) {
            postStatus(STATUS_ERROR);
            stopForeground(true);
            return;
        }
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                // While an error is set, events are ignored, so the STATUS_ERROR posted by
                // onPlayerError is not overwritten.
                if (player.getPlayerError() != null) {
                    return;
                }
                // Playing gives PLAYING. Wanting to play without playing, as while buffering,
                // gives LOADING. Anything else gives PAUSED. Only a change from mStatus is posted,
                // which avoids repeated events.
                String status = player.isPlaying() ? STATUS_PLAYING
                        : player.getPlayWhenReady() ? STATUS_LOADING : STATUS_PAUSED;
                if (!status.equals(mStatus)) {
                    postStatus(status);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                postStatus(STATUS_ERROR);
            }
        });
        // The non-null link check above guarantees the list has a first entry here.
        mPlayer.setMediaSource(MyPlayerView.buildMediaSource(this, radio.getStreams().get(0)));
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
        postStatus(STATUS_LOADING);
        // showNotification calls startForeground, so the service turns foreground once playback is
        // requested.
        showNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Long action) {
        if (action != ACTION_TOGGLE || mPlayer == null) {
            return;
        }
        // After an error the player is idle, so preparing again retries the same media source.
        // Otherwise play-when-ready is flipped, and the listener posts the resulting status.
        if (mPlayer.getPlaybackState() == Player.STATE_IDLE) {
            // After an error: try the stream again.
            mPlayer.prepare();
            mPlayer.setPlayWhenReady(true);
        } else {
            mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
        }
    }

    private void stop() {
        releasePlayer();
        stopForeground(true);
        postStatus(STATUS_STOPPED);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void postStatus(String status) {
        // mStatus is updated before posting, so it already matches what subscribers receive.
        mStatus = status;
        EventBus.getDefault().post(status);
    }

    private static String firstLink(Radio radio) {
        // Returns null for a missing radio, a null or empty stream list, or a null first stream,
        // and callers treat each of these as no link.
        if (radio == null || radio.getStreams() == null || radio.getStreams().isEmpty()) {
            return null;
        }
        Stream stream = radio.getStreams().get(0);
        return stream == null ? null : stream.getLink();
    }

    private void showNotification() {
        // Channels exist only from API 26. Creating a channel that already exists under the same
        // id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Radio", NotificationManager.IMPORTANCE_LOW));
        }
        Intent openIntent = new Intent(this, RadioPlayerActivity.class);
        openIntent.putExtra(RadioPlayerActivity.RADIO_EXTRA, mRadio);
        openIntent.putExtra("COME_NOTIF", true);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras to the current radio. Request codes 0 and 1
        // keep the open and stop PendingIntents apart.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent stopIntent = new Intent(this, RadioService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 1, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(RadioManager.with(this).getBitmap())
                .setContentTitle(mRadio.getName())
                .setContentIntent(contentIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopPendingIntent)
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        // Unregistering before release means no toggle event reaches a released player.
        EventBus.getDefault().unregister(this);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
