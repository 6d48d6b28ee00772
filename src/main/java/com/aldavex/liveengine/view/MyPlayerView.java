package com.aldavex.liveengine.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aldavex.liveengine.LiveApplication;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.Stream;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The inline player: an exoplayer PlayerView with its default controls, plus the close and
 * full-screen buttons (exo_close, exo_fullscreen_button, exo_fullscreen_icon) that the fragments
 * look up. A channel's streams are tried in their order; a stream that fails hands over to the
 * next one.
 */
public class MyPlayerView extends FrameLayout {

    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private List<Stream> mStreams = new ArrayList<>();
    private int mStreamIndex;

    public MyPlayerView(Context context) {
        this(context, null);
    }

    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_player_view, this);
        mPlayerView = findViewById(R.id.player_view);
        initializePlayer();
    }

    /**
     * Makes a fresh, idle player (the previous one, if any, is released first).
     */
    public void initializePlayer() {
        release();
        mPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                playStream(mStreamIndex + 1);
            }
        });
        mPlayerView.setPlayer(mPlayer);
    }

    /**
     * Plays the channel's streams in their order, starting with the first one.
     */
    public void play(Channel channel) {
        mStreams = new ArrayList<>();
        if (channel != null && channel.getStreams() != null) {
            for (Stream stream : channel.getStreams()) {
                if (stream != null && stream.getLink() != null) {
                    mStreams.add(stream);
                }
            }
        }
        playStream(0);
    }

    private void playStream(int index) {
        if (mPlayer == null) {
            initializePlayer();
        }
        mStreamIndex = index;
        if (index >= mStreams.size()) {
            mPlayer.stop();
            return;
        }
        mPlayer.setMediaSource(buildMediaSource(getContext(), mStreams.get(index)));
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
    }

    public void release() {
        if (mPlayer != null) {
            mPlayerView.setPlayer(null);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The stream's link through LiveApplication's data source (its user agent and headers, with the
     * stream's referer): HLS for HLS links, progressive otherwise.
     */
    public static MediaSource buildMediaSource(Context context, Stream stream) {
        LiveApplication application = (LiveApplication) context.getApplicationContext();
        HashMap<String, String> headers = application.getHeaders();
        if (stream.getReferer() != null && !stream.getReferer().isEmpty()) {
            headers.put("Referer", stream.getReferer());
        } else {
            headers.remove("Referer");
        }
        application.setHeaders(headers);
        DataSource.Factory dataSourceFactory = application.buildDataSourceFactory();

        Uri uri = Uri.parse(stream.getLink());
        MediaItem mediaItem = MediaItem.fromUri(uri);
        if (Util.inferContentType(uri) == C.TYPE_HLS) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
    }
}
