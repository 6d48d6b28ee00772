/*
 * Shows a horizontal list of radios from the host activity's view model and keeps one radio as
 * current, showing its logo and name, binding it to a RadioManager for playback and sending its
 * first stream to a Cast receiver. onCreateView takes the view model, decides box-TV mode and sets
 * up the recycler with an empty adapter. onViewCreated binds the name, logo and route-button views
 * and then starts observing radios. Each radio update sorts the list by saved positions, makes the
 * first radio current, fills the adapter and sets up the Cast button and listener. A click updates
 * the current radio, casts it, counts clicks for interstitial ads and binds it for playback, while
 * stop and detach reset the player view.
 */
package com.aldavex.liveengine.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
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
import com.aldavex.liveengine.ExoPlayerFullScreenActivity;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.LiveRadioAdapter;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.rating.MyFiveStarsDialog;
import com.aldavex.liveengine.service.RadioManager;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.view.MyPlayerView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * Fragment holding the radio list, the current radio and the Cast player; its DiscreteScrollView
 * scroll callbacks are all empty.
 */
public class RadioFragmentV2 extends Fragment implements DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>  {
    private ConstraintLayout mConstraint;
    private ImageView mRadioImageView;
    private TextView mRadioName;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private MyPlayerView mPlayerView;
    private AdView adView;
    private com.google.android.gms.ads.AdView adViewAdmob;
    private View mFullscreen;
    /**
     * True when the display is wider than 1500 pixels or the saved fullscreen preference is set;
     * this picks between a separate activity and an in-place dialog for fullscreen.
     */
    private boolean isBoxTvMode;
    private TextView mYoutubeTextView;
    private Dialog mFullScreenDialog;
    private boolean mExoPlayerFullscreen;
    /**
     * Replaced as a whole by each view-model update, already sorted by saved positions.
     */
    private List<Radio> mRadios = new LinkedList<>();
    private MainViewModel viewModel;
    /**
     * Set by the first update that has a non-empty list, so the connection check further down runs
     * at most once per fragment instance.
     */
    private boolean mFirstOpen = false;
    /**
     * Current radio, shared by the click listener, the observer, the Cast loader, the bitmap task
     * and the fullscreen code; it stays null until the first non-empty update or click.
     */
    private Radio mCurrentRadio;
    /**
     * Counts radio clicks for this fragment instance; AdsUtil uses the count to decide whether an
     * interstitial may show.
     */
    private int clickCount;
    private boolean mIsPlayingYoutube;
    private String videoId;
    private RecyclerView recyclerView;
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    private RadioManager radioManager;
    /**
     * Created on the first Cast load and reused for every later one.
     */
    private CastPlayer castPlayer;
    /**
     * Kept so the same listener object can be removed on the next update and in onDestroy.
     */
    private CastStateListener mCastStateListener;

    /**
     * Uses an empty arguments bundle; the fragment reads no arguments.
     */
    public static RadioFragmentV2 newInstance(){
        Bundle args = new Bundle();
        RadioFragmentV2 fragment = new RadioFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_radio_tv_v2, container, false);
        Log.d("data log", "V2 :  view init");
        // The host must be MainActivity, or this cast throws.
        viewModel = ((MainActivity) getActivity()).getMainViewModel();
        // The recycler is looked up before initView and initEvent, because both of them configure
        // it.
        recyclerView = view.findViewById(R.id.picker);
        radioManager = RadioManager.with(getActivity());
        initBoxTVMode();
        initView(view);
        initEvent();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRadioName = view.findViewById(R.id.name);
        mRadioImageView = view.findViewById(R.id.radio_logo);
        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        // Runs here rather than in onCreateView because the observer needs the view lifecycle
        // owner and the name and logo views bound just above.
        initData();
        fetchProgramTV();
        // Hides the activity's search view; a detached activity or a missing view throws, and the
        // empty catch ignores it.
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a Cast queue item from the stream link with the current radio's name and logo, as a
     * buffered stream of unknown video type. Needs mCurrentRadio and mCastContext to be set
     * already; the click handler wraps this call in a try block.
     */
    private void loadStreamToCast(Stream stream)
    {

        String mediaURL = stream.getLink();

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, mCurrentRadio.getName());
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "");

        mediaMetadata.addImage(new WebImage(Uri.parse(mCurrentRadio.getLogo())));
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaURL)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(MimeTypes.VIDEO_UNKNOWN)
                .setMetadata(mediaMetadata)
                .build();

        final MediaQueueItem mediaItem = new MediaQueueItem.Builder(mediaInfo).build();

        // The first click makes the player; each click's availability listener replaces the
        // previous click's, so only the latest radio is loaded.
        if (castPlayer == null) {
            castPlayer = new CastPlayer(mCastContext);
            castPlayer.setPlayWhenReady(true);
            castPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.d("","");
                }
            });
        }
        final SessionAvailabilityListener sessionListener = new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                // The session callback can arrive after the fragment is detached, when it has no
                // context.
                if(getContext() == null)
                {
                    return;
                }
                castPlayer.loadItem(mediaItem, /* startPositionMs= */ 0);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "cast radio " + mCurrentRadio.getName());
                // Builds the analytics event name from the radio name, e.g. "Radio One" becomes
                // "radio_one", giving the event "cast_radioradio_one".
                String name  = mCurrentRadio.getName().replace(" ", "_");
                name = name.toLowerCase();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cast radio");
                FirebaseAnalytics.getInstance(getContext()).logEvent("cast_radio" + name, bundle);
                String token = getString(R.string.mixpanel);
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getContext(), token);
                JSONObject props = new JSONObject();
                mixpanel.track("Cast Radio " + mCurrentRadio.getName(), props);
            }

            @Override
            public void onCastSessionUnavailable() {

            }
        };
        castPlayer.setSessionAvailabilityListener(sessionListener);
        // A session that is already connected gives no availability callback, so load now.
        if (castPlayer.isCastSessionAvailable()) {
            sessionListener.onCastSessionAvailable();
        }

    }

    /**
     * Decides box-TV mode from the display width, e.g. a 1920-pixel-wide display sets it to true,
     * while a 1080-pixel-wide one uses the "is_activity_fullscreen" preference, which defaults to
     * false.
     */
    private void initBoxTVMode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        if (width > 1500) {
            isBoxTvMode = true;
        } else {
            isBoxTvMode = prefs.getBoolean("is_activity_fullscreen", false);
            Log.d("box_tv_mode", "=> " + isBoxTvMode);
        }
    }
    private void initView(final View view) {
        mConstraint = view.findViewById(R.id.parent);
        mFullscreen = view.findViewById(R.id.fullscreen);
        mYoutubeTextView = view.findViewById(R.id.youtube_version);

        // Carousel manager with a zoom transform; the recycler below is given a plain horizontal
        // LinearLayoutManager.
        MyCarouselLayoutManager layoutManager = new MyCarouselLayoutManager(LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setMaxVisibleItems(6);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
            @Override
            public com.azoft.carousellayoutmanager.ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
                // scale = 2·(1 − 2/π·atan(|d|+1)); at d=0 it gives 2·(1−0.5)=1, and at d=1 it
                // gives about 2·(1−0.705)=0.59, so items shift further from the centre.
                final float scale = (float) (2 * (-Math.atan(Math.abs(itemPositionToCenterDiff) + 1d) * 2 / Math.PI + 1d));

                float translationY = 0f;
                float translationX;

                if (CarouselLayoutManager.VERTICAL == orientation) {
                    final float dy = child.getMeasuredHeight() * (1 - scale) * 2 * 1.15f;
                    translationY = Math.signum(itemPositionToCenterDiff) * dy;
                    translationX = 0;
                } else {
                    // Horizontal offset grows with the shrink, e.g. a 100 px child at scale 0.59
                    // moves about 100·0.41·2·1.1 ≈ 90 px away from the centre.
                    final float dx = child.getMeasuredWidth() * (1 - scale) * 2 * 1.1f;
                    translationX = Math.signum(itemPositionToCenterDiff) * dx;
                }
                if (-0.5 < itemPositionToCenterDiff && itemPositionToCenterDiff < 0.5) {
                    child.setAlpha(1);
                } else {
                    child.setAlpha(1);
                }

                // Scale is returned as 1 on both axes, so only the translations take effect.
                return new com.azoft.carousellayoutmanager.ItemTransformation(1f, 1f, translationX, translationY);
            }


        });

        recyclerView.addOnScrollListener(new CenterScrollListener());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The recycler's size does not depend on its contents, so adapter changes skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);

        AdSettings.addTestDevice("a4d146b1-6770-4f2b-8314-2bb1595f7f7d");
        mPlayerView = view.findViewById(R.id.exoplayer);
        AdSettings.addTestDevice("0fbd8eb1-db65-4682-b3b3-f2df3346f580");


        AdSettings.addTestDevice("1282a0c8-802d-44d9-811e-b3e8d505bd8a");

    }

    private void initEvent() {
        // The adapter starts empty; the radio observer in initData fills it through updateData.
        final LiveRadioAdapter adapter = new LiveRadioAdapter(new ArrayList<>(), getActivity(), true);
        final SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(adapter);
        // SwipeAndDragHelper wraps the adapter, and attaching it gives the list's items swipe and
        // drag handling.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);
        adapter.setRadioListener(new RadioListener() {
            @Override
            public void onClick(Radio radio) {
                mCurrentRadio = radio;
                Glide
                        .with(getActivity())
                        .load(mCurrentRadio.getLogo())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(mRadioImageView);
                // The first stream is cast; a radio without streams, or a Cast failure, throws
                // here and is ignored, so the rest of the click still runs.
                try {
                    loadStreamToCast(radio.getStreams().get(0));
                } catch (Exception e) {
                }
                mRadioName.setText(mCurrentRadio.getName());
                clickCount++;
                // An interstitial needs both checks to pass: the click count and the streaming
                // rule in AdsUtil.
                if (AdsUtil.showIntertielAdsPlay(getActivity(), clickCount)) {
                    try {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            if (AdsUtil.showIntertielAdsStreaming(getActivity()))
                                mainActivity.showIntertitiel();
                        }
                    } catch (Exception e) {

                    }
                }

                // Binding for playback comes last, after the UI, Cast and ad steps.
                handleClick(radio, false);
            }

            @Override
            public void openFullScreen(Radio radio) {

            }
        });
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Clears the YouTube flag and binds the radio to RadioManager with the launcher icon as its
     * bitmap; isAutoPlay does not change what this method does.
     */
    private void handleClick(Radio radio, boolean isAutoPlay) {
        mCurrentRadio = radio;
        mIsPlayingYoutube = false;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        radioManager.bind(mCurrentRadio, bitmap);
    }

    public void initData() {
        // Maps each radio name to a saved sort position.
        final SharedPreferences positionPrefs = getActivity().getApplication().getApplicationContext().getSharedPreferences("channel_positions", Context.MODE_PRIVATE);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                getContext());
        // Read once when observation starts, not again on later updates.
        final boolean dragAndDropDialogShown = sharedPref.getBoolean("drag_and_drop_dialog_shown", false);
        mRadios = new ArrayList<>();
        Log.d("data log", "V2 : load data");

        // Observed with the view as owner, so updates arrive only for this view's lifetime.
        viewModel.getRadiosLiveData().observe(getViewLifecycleOwner(), radios -> {
            // order radios by the positions saved for each name
            Collections.sort(radios, (o1, o2) -> positionPrefs.getInt(o1.getName(), 5000) - positionPrefs.getInt(o2.getName(), 5000));
            // The first radio after sorting becomes current; an empty list keeps the current one.
            if (radios.size() > 0) {
                mCurrentRadio = radios.get(0);
                Glide
                        .with(getActivity())
                        .load(mCurrentRadio.getLogo())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(mRadioImageView);
                mRadioName.setText(mCurrentRadio.getName());
            }
            mRadios = radios;
            if (mCurrentRadio != null) {
                // Loads the current logo as a bitmap off the main thread; the task holds the
                // fragment weakly.
                new LoadBitmapAsynctask(this).execute();
            }

            CastButtonFactory.setUpMediaRouteButton(getActivity(), mMediaRouteButton);

            try {
                // Getting the shared CastContext can throw when Cast is unavailable; the catch
                // skips the button styling and listener but lets the adapter update below still
                // run.
                mCastContext = CastContext.getSharedInstance(getActivity());
                ContextThemeWrapper mediaRouteButtonContext =
                        new ContextThemeWrapper(getActivity(), R.style.Theme_MediaRouter);
                TypedArray styledAttributes =
                        mediaRouteButtonContext.obtainStyledAttributes(
                                null,
                                R.styleable.MediaRouteButton,
                                R.attr.mediaRouteButtonStyle,
                                0);
                Drawable mediaRouteButtonDrawable =
                        styledAttributes.getDrawable(
                                R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
                styledAttributes.recycle();
                // Tints the route button's drawable black before it is shown.
                DrawableCompat.setTint(mediaRouteButtonDrawable, Color.BLACK);
                mMediaRouteButton.setRemoteIndicatorDrawable(mediaRouteButtonDrawable);
                mMediaRouteButton.setVisibility(View.VISIBLE);
                // One listener at a time: the previous update's is removed here, the last one in
                // onDestroy.
                mCastContext.removeCastStateListener(mCastStateListener);
                mCastStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int newState) {
                        // Any Cast state change shows the route button again if something hid it.
                        if(mMediaRouteButton.getVisibility() == View.GONE)
                        {
                            mMediaRouteButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                mCastContext.addCastStateListener(mCastStateListener);
            } catch (Exception e) {
            }

            if (getActivity() == null) {
                return;
            }
            Log.d("data log", "youtube V2 : retrieve data");
            ((LiveRadioAdapter) recyclerView.getAdapter()).updateData(mRadios);
            if (!mFirstOpen) {
                if (mRadios != null && mRadios.size() > 0) {
                    mFirstOpen = true;
                    if (getContext() != null && dragAndDropDialogShown) {
                        // The result of this connection check is not used here.
                        ConnectionUtils.isOnMobileConnection(getContext());
                    }
                }
            }
        });

    }

    /**
     * Plays the first sorted radio only when a list exists, the fragment is attached and the
     * device is not on mobile data.
     */
    public void autoPlay() {
        if (mRadios != null && mRadios.size() > 0) {
            if (getContext() != null) {
                boolean mobileData = ConnectionUtils.isOnMobileConnection(getContext());
                if (!mobileData) {
                    handleClick(mRadios.get(0), true);
                }
            }
        }
    }

    /**
     * Rebinds the current radio, if there is one, for playback.
     */
    public void playCurrentChannel() {
        if (mCurrentRadio != null) {
            handleClick(mCurrentRadio, false);
        }

    }

    private void initFullscreenDialog(final View view) {
        // Back in the fullscreen dialog leaves fullscreen first, may show an interstitial, and
        // only then lets the dialog handle back.
        mFullScreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                closeFullscreenDialog(view);
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        if (AdsUtil.showIntertielAdsStreaming(getActivity()))
                            mainActivity.showIntertitiel();
                    }
                } catch (Exception e) {

                }
                super.onBackPressed();
            }
        };
    }

    /**
     * In box-TV mode, opens ExoPlayerFullScreenActivity with the current radio under the Channel
     * class name, request code 203. Otherwise it moves the player view into the fullscreen dialog
     * in landscape. That path needs mFullScreenDialog and mFullScreenIcon to be set up first.
     */
    private void openFullscreenDialog(View view) {
        if (getActivity() == null) {
            return;
        }
        if (isBoxTvMode) {
            Intent fullScreenIntent = new Intent(getActivity(), ExoPlayerFullScreenActivity.class);
            fullScreenIntent.putExtra(Channel.class.getName(), mCurrentRadio);
            getActivity().startActivityForResult(fullScreenIntent, 203);
        } else {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            ((MainActivity) getActivity()).setupIntertitiel();
            view.findViewById(R.id.exo_close).setVisibility(View.VISIBLE);
            // A view can have only one parent, so the player is detached before the dialog takes
            // it; adding a view that still has a parent throws.
            if (mPlayerView.getParent() != null) {
                ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            }
            mFullScreenDialog.addContentView(mPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_skrink));
            mExoPlayerFullscreen = true;
            mFullScreenDialog.show();

        }

    }


    /**
     * Offers the rating dialog (upper bound 4, showAfter(4)) and ignores its failures. Outside
     * box-TV mode it also returns to portrait, detaches the player and dismisses the dialog. It
     * then logs analytics for the current radio, e.g. "close_full_screen_tv_radio_one".
     */
    private void closeFullscreenDialog(View view) {
        if (getActivity() == null) {
            return;

        }

        try {
            new MyFiveStarsDialog(
                    getActivity(),
                    getString(R.string.contact_mail))
                    .setRateText(getString(R.string.rate_dialog_message))
                    .setTitle(getString(R.string.rate_dialog_title))
                    .setForceMode(true)
                    .setPositiveButtonText(getString(R.string.rate_dialog_ok))
                    .setNegativeButtonText(getString(R.string.rate_dialog_cancel))
                    .setNeverButtonText(getString(R.string.rate_dialog_no))
                    .setUpperBound(4)
                    .setStarColor(getResources().getColor(R.color.colorPrimary))
                    .showAfter(4);
        } catch (Exception e) {
        }
        if (!isBoxTvMode) {
            // This path assumes the player view is inside the dialog, as openFullscreenDialog
            // leaves it.
            mPlayerView.findViewById(R.id.exo_close).setVisibility(View.GONE);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            mExoPlayerFullscreen = false;
            mFullScreenDialog.dismiss();
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_expand));


        }
        if (mCurrentRadio != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "close fullscreen tv " + mCurrentRadio.getName());
            String name  = mCurrentRadio.getName().replace(" ", "_");
            name = name.toLowerCase();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close fullscreen tv");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("close_full_screen_tv_" + name, bundle);
            String token = getActivity().getString(R.string.mixpanel);
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), token);
            JSONObject props = new JSONObject();
            mixpanel.track("Close FullScreen Channel " + mCurrentRadio.getName(), props);
        }


    }

    /**
     * Releases the player and builds a fresh one, so the view is ready for the next bind.
     */
    public void release() {
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView.initializePlayer();


        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // Same reset as release(), done whenever the fragment stops.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView.initializePlayer();


        }
    }

    /**
     * Wires the close button in the given view to a possible interstitial followed by closing
     * fullscreen.
     */
    public void handleCloseDialog(View v) {
        v.findViewById(R.id.exo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        if (AdsUtil.showIntertielAdsStreaming(getActivity()))
                            mainActivity.showIntertitiel();
                    }
                } catch (Exception e) {

                }
                closeFullscreenDialog(v);
            }
        });
    }

    @Override
    public void onDetach() {
        // The try block covers a player view that was never bound, because onDetach can run
        // without a created view.
        try {
            mPlayerView.release();
            mPlayerView.initializePlayer();
        } catch (Exception e) {
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed and the cast state listener removed first; the catch keeps a
        // failure there from skipping super.onDestroy.
        try {
            if (adView != null) {
                adView.destroy();
            }
            if (adViewAdmob != null) {
                adViewAdmob.destroy();
            }
            if (mCastContext != null) {
                mCastContext.removeCastStateListener(mCastStateListener);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void fetchProgramTV() {
        if (getActivity() == null) {
            return;
        }


    }
    /**
     * Returns the web link and referer of the first stream whose source is "youtube" and whose
     * status is "LIVE"; null streams and null sources are skipped. It returns null for a null
     * radio or when no stream matches.
     */
    private Pair<String, String> isYoutubeChannel(Radio radio) {
        if (radio == null) {
            return null;
        }
        Pair<String, String> webAndReferer = null;
        for (Stream stream : radio.getStreams()
        ) {
            if (stream == null) {
                continue;
            }
            if (stream.getSource() == null) {
                continue;
            }
            if (stream.getSource().equals("youtube") && stream.getStatus().equals("LIVE")) {
                webAndReferer = new Pair<>(stream.getWeb(), stream.getReferer());
                break;
            }
        }
        return webAndReferer;
    }


    @Override
    public void onScroll(float position, int currentIndex, int newIndex, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrentHolder) {

    }

    @Override
    public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {


    }


    /**
     * Fetches the current radio's logo through Glide on a background thread and builds a Palette
     * from it. The weak reference keeps the task from holding the fragment alive.
     */
    public static class LoadBitmapAsynctask extends AsyncTask<Void, Long, Bitmap> {
        private final WeakReference<RadioFragmentV2> mRadioFragment;

        public LoadBitmapAsynctask(RadioFragmentV2 fragment) {
            mRadioFragment = new WeakReference<RadioFragmentV2>(fragment);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            FutureTarget<Bitmap> future = Glide.with(mRadioFragment.get())
                    .asBitmap()
                    .load(mRadioFragment.get().mCurrentRadio.getLogo())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .submit();
            Bitmap bitmap = null;
            try {
                // Blocks the worker thread until Glide finishes; a failed or interrupted load
                // leaves the bitmap null.
                bitmap = future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // A failed load falls back to the launcher icon; a cleared fragment reference
                // throws, and the catch ignores it.
                if (bitmap == null) {

                    bitmap = BitmapFactory.decodeResource(mRadioFragment.get().getResources(),
                            R.mipmap.ic_launcher);
                }

                Palette.from(bitmap).generate();
            } catch (Exception e) {

            }


        }
    }

    /**
     * Callbacks the adapter makes for a radio; this fragment acts only on onClick.
     */
    public interface RadioListener {
        void onClick(Radio radio);

        void openFullScreen(Radio radio);
    }


}
