/*
 * Plays one radio station, passed as a serialized extra, through the app's RadioManager and
 * RadioService, and can cast its first stream to a Cast device. onCreate fills the toolbar, logo
 * and name, then starts a background Glide load of the logo bitmap. Only when that load finishes
 * is the station bound to RadioManager and the play button wired. Playback status reaches the
 * screen as String events on EventBus between onStart and onStop and switches the play/pause icon.
 * Leaving asks whether to keep listening in the background and stops the service only on No.
 */
package com.aldavex.liveengine.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.palette.graphics.Palette;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.service.RadioManager;
import com.aldavex.liveengine.service.RadioService;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RadioPlayerActivity extends AppCompatActivity {

    /**
     * Key of the Radio extra; the same key carries the station back to RadioService with the stop
     * action.
     */
    public static final String RADIO_EXTRA = "RADIO_EXTRA";
    public static final String STREAMS_RADIO_EXTRA = "radio_streams";

    /**
     * Bound by ButterKnife.bind in onCreate; it gets its click listener only once
     * LoadBitmapAsynctask completes.
     */
    @BindView(R.id.playTrigger)
    ImageButton trigger;

    /**
     * Package-visible so that LoadBitmapAsynctask can bind the station to it.
     */
    RadioManager radioManager;

    private Radio mRadio;
    private Toolbar toolbar;
    private ImageView mRadioImageView;
    private TextView mRadioName;
    private CastPlayer castPlayer;
    private View mSkipNext;
    private CastContext mCastContext;
    private CastStateListener mCastStateListener;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Read from the "COME_NOTIF" extra; decides whether leaving restarts MainActivity in a new
     * task or just finishes.
     */
    private boolean mComeFromNotif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio_activity);
        mRadio = (Radio) getIntent().getSerializableExtra(RADIO_EXTRA);
        mComeFromNotif = getIntent().getBooleanExtra("COME_NOTIF", false);
        // Nothing below works without a station, so the activity closes before touching any view.
        if (mRadio == null) {
            finish();
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mRadio.getName());
        // getSupportActionBar below relies on this toolbar having been installed.
        setSupportActionBar(toolbar);
        mSkipNext = findViewById(R.id.skip_next);
        getSupportActionBar().setTitle(mRadio.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ButterKnife.bind(this);
        radioManager = RadioManager.with(this);

        mRadioImageView = findViewById(R.id.radio_logo);
        // Shows the logo directly, while the bitmap load below fetches the same image for
        // RadioManager.
        Glide.with(getApplicationContext())
                .load(mRadio.getLogo())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(mRadioImageView);
        mRadioName = findViewById(R.id.name);
        mRadioName.setText(mRadio.getName());
        // Its completion binds the station and enables the play button; taps before then do
        // nothing.
        new LoadBitmapAsynctask(RadioPlayerActivity.this).execute();
        mMediaRouteButton = findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);
        // All Cast setup shares one try: if the shared CastContext cannot be obtained or the
        // station has no streams, the exception is swallowed and the screen works without casting.
        try {
            mCastContext = CastContext.getSharedInstance(this);
            Context mediaRouteButtonContext = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter);
            // Reads the route icon from the MediaRouter theme so it can be tinted black; the
            // TypedArray is recycled right after that single read.
            TypedArray a = mediaRouteButtonContext.obtainStyledAttributes(null,
                    R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);

            Drawable drawable = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
            a.recycle();

            DrawableCompat.setTint(drawable, Color.BLACK);
            mMediaRouteButton.setRemoteIndicatorDrawable(drawable);
            mMediaRouteButton.setVisibility(View.VISIBLE);
            // Kept in a field so onDestroy can remove it from the shared context; any state change
            // shows the button again if something hid it.
            mCastContext.addCastStateListener(mCastStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int newState) {
                    if (mMediaRouteButton.getVisibility() == View.GONE) {
                        mMediaRouteButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Only the first stream of the station is offered for casting.
            loadStreamToCast(mRadio.getStreams().get(0));
        } catch (Exception e) {

        }
    }

    /**
     * Builds a single-item queue and a new CastPlayer on each call. The item is loaded only when a
     * Cast session becomes available, so the player stays idle until then; onDestroy drops its
     * listener.
     */
    private void loadStreamToCast(Stream audio) {
        Uri contentUri = Uri.parse(audio.getLink());
        MediaMetadata mediaMetadata =
                new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mRadio.getName());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "");
        mediaMetadata.addImage(new WebImage(Uri.parse(mRadio.getLogo())));
        // Sent as a buffered stream with an unknown video MIME type, carrying the title and logo
        // for the receiver to display.
        MediaInfo mediaInfo =
                new MediaInfo.Builder(contentUri.toString())
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(MimeTypes.VIDEO_UNKNOWN)
                        .setMetadata(mediaMetadata)
                        .build();
        MediaQueueItem mediaItem = new MediaQueueItem.Builder(mediaInfo).build();
        // Stored in the field so that onDestroy can detach its session listener.
        castPlayer = new CastPlayer(mCastContext);
        // Playback then starts as soon as the item loads, with no separate play call.
        castPlayer.setPlayWhenReady(true);
        castPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("", "");
            }
        });
        castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                // Loads the single item at position 0 each time a session connects, then logs one
                // Firebase and one Mixpanel event named after the station.
                castPlayer.loadItem(mediaItem, 0);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "cast radio " + mRadio.getName());
                // For a radio named "Radio One", name is "radio_one" and the event is
                // "cast_radioradio_one". toLowerCase uses the default locale.
                String name = mRadio.getName().replace(" ", "_").toLowerCase();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cast radio");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                firebaseAnalytics.logEvent("cast_radio" + name, bundle);
                String mixpanelProjectToken = getString(R.string.mixpanel);
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), mixpanelProjectToken);
                JSONObject props = new JSONObject();
                mixpanel.track("Cast Radio " + mRadio.getName(), props);
            }

            @Override
            public void onCastSessionUnavailable() {

            }
        });
    }

    /**
     * Fetches the station logo as a Bitmap on a worker thread through a blocking Glide
     * FutureTarget, then hands it to RadioManager on the main thread and enables the play toggle.
     * It holds the activity weakly so a pending load does not keep a finished screen in memory.
     */
    public static class LoadBitmapAsynctask extends AsyncTask<Void, Long, Bitmap> {
        private final WeakReference<RadioPlayerActivity> mRadioPlayerActivity;

        public LoadBitmapAsynctask(RadioPlayerActivity radioPlayerActivity) {
            mRadioPlayerActivity = new WeakReference<>(radioPlayerActivity);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            RadioPlayerActivity activity = mRadioPlayerActivity.get();
            // Checked here too, since the activity may be collected before the task starts.
            if (activity == null) return null;
            FutureTarget<Bitmap> futureTarget =
                    Glide.with(activity)
                            .asBitmap()
                            .load(activity.mRadio.getLogo())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .submit();
            try {
                // get blocks this worker thread until Glide has decoded the image or failed.
                return futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Any failure yields null, which onPostExecute replaces with the launcher icon.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap resource) {
            super.onPostExecute(resource);
            // The activity is gone once the screen was left and collected: nothing to bind then.
            RadioPlayerActivity activity = mRadioPlayerActivity.get();
            if (activity == null) return;
            try {
                if (resource == null) {
                    resource = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                }
                new Palette.Builder(resource).generate();
            } catch (Exception ignored) {

            }
            // Runs after the fallback, whether or not the palette step threw; only from here on
            // does the play button respond.
            activity.radioManager.bind(activity.mRadio, resource);
            activity.trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toggles playback in the radio service
                    EventBus.getDefault().post(RadioService.ACTION_TOGGLE);
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans only the visible period, so statuses posted while the screen is
        // stopped do not reach the icon.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super, mirroring the registration done after super in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The shared CastContext would otherwise keep this screen, and the cast player would still
        // load the radio when a session appears.
        if (mCastStateListener != null) mCastContext.removeCastStateListener(mCastStateListener);
        if (castPlayer != null) castPlayer.setSessionAvailabilityListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a cancelable dialog; cancelling it leaves the
        // screen as it is.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Listen to the Radio in the background ?")
                .setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // No sends ACTION_STOP with the station to RadioService before leaving,
                        // while Yes leaves without touching the service, so playback continues.
                        Intent intentStop = new Intent(RadioPlayerActivity.this.getApplicationContext(), RadioService.class);
                        intentStop.putExtra(RADIO_EXTRA, mRadio);
                        intentStop.setAction(RadioService.ACTION_STOP);
                        startService(intentStop);
                        // Notification launches restart MainActivity as a new, cleared task; other
                        // launches just finish.
                        if (mComeFromNotif) {
                            Intent i = new Intent(RadioPlayerActivity.this.getApplicationContext(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else
                            finish();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (mComeFromNotif) {
                            Intent i = new Intent(RadioPlayerActivity.this.getApplicationContext(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else
                            finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Subscribe
    public void onEvent(String status) {
        // Any status other than STATUS_PLAYING shows the play icon, including after an
        // error toast.
        if (status.equals(RadioService.STATUS_ERROR)) {
            Toast.makeText(this, "No Stream", Toast.LENGTH_SHORT).show();
        }
        trigger.setImageResource(status.equals(RadioService.STATUS_PLAYING) ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow opens the same dialog as back, and the call still falls through to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
