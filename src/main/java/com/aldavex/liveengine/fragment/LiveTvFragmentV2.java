/*
 * Shows a horizontal list of channels above an embedded player and plays whichever channel is
 * chosen. Channel updates from the activity's MainViewModel are sorted by saved positions,
 * optionally filtered by a saved country, and pushed into a LiveTvAdapter; the first non-empty
 * update may auto-play the first channel. A tap stores the channel in mCurrentChannel, may show an
 * interstitial, and then plays it through MyPlayerView. Full screen either starts
 * ExoPlayerFullScreenActivity (box-TV mode) or moves the player view into a full-screen Dialog and
 * back. onCreateView must run initBoxTVMode, initView and initEvent before initData and
 * fetchProgramTV, because the observers cast the adapter that initEvent sets.
 */
package com.aldavex.liveengine.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.ItemTransformation;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.ExoPlayerFullScreenActivity;
import com.aldavex.liveengine.MainActivity;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.adapter.LiveTvAdapter;
import com.aldavex.liveengine.helper.SwipeAndDragHelper;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.rating.MyFiveStarsDialog;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.ConnectionUtils;
import com.aldavex.liveengine.utils.DeviceUtil;
import com.aldavex.liveengine.view.MyPlayerView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also implements DiscreteScrollView's scroll-state callbacks; all three bodies below are empty.
 */
public class LiveTvFragmentV2 extends Fragment implements DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder> {

    private Dialog mFullScreenDialog;
    private ImageView mFullScreenIcon;
    private FrameLayout mFullScreenButton;
    private View mFullscreen;
    private TextView mYoutubeTextView;

    /**
     * True only while the player view is hosted in mFullScreenDialog; the fullscreen button reads
     * it to choose between opening and closing. It is not used in box-TV mode.
     */
    private boolean mExoPlayerFullscreen = false;
    private ConstraintLayout mConstraint;
    private ViewGroup mPlayerFrame;
    private MyPlayerView mPlayerView;
    private MainViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * Channels as last shown in the adapter, after sorting and country filtering; autoPlay plays
     * element 0.
     */
    private List<Channel> mChannels = new LinkedList<>();
    /**
     * Last channel tapped or opened; the fullscreen activity extra, the YouTube link and the close
     * analytics all read it, and each of those checks it for null.
     */
    private Channel mCurrentChannel;
    private String videoId;
    /**
     * Incremented on each channel tap and passed to AdsUtil.showIntertielAdsPlay, which decides
     * from the count whether the interstitial path runs.
     */
    private int clickCount;
    private AdView adView;
    private com.google.android.gms.ads.AdView adViewAdmob;
    /**
     * Kept on the fragment instance rather than the view, so the first-channel stream setup and
     * auto-play run at most once even if the view is recreated.
     */
    private boolean mFirstOpen = false;
    private boolean mIsPlayingYoutube;
    /**
     * Set once per view creation by initBoxTVMode; when true, fullscreen requests start
     * ExoPlayerFullScreenActivity instead of using the dialog.
     */
    private boolean isBoxTvMode;

    /**
     * Returns a fragment with an empty arguments bundle; nothing in this class reads arguments.
     */
    public static LiveTvFragmentV2 newInstance() {
        Bundle args = new Bundle();
        LiveTvFragmentV2 fragment = new LiveTvFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_tv_v2, container, false);

        Log.d("data log", "V2 :  view init");

        // The cast requires the hosting activity to be MainActivity; any other host throws
        // ClassCastException here.
        viewModel = ((MainActivity) getActivity()).getMainViewModel();

        recyclerView = root.findViewById(R.id.picker);

        initBoxTVMode();

        initView(root);

        initEvent();

        initData();

        fetchProgramTV();

        // Hides the activity's search view; a host layout without R.id.search_view makes
        // findViewById return null, and the resulting exception is swallowed.
        try {
            getActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        ((MainActivity) getActivity()).handleUSTV();
    }

    /**
     * Box-TV mode is forced on screens wider than 1500 pixels, otherwise it comes from the
     * "is_activity_fullscreen" preference (default false). Example: a 1920-pixel-wide display
     * gives true without reading the preference; a 1080-pixel one uses the saved value.
     */
    private void initBoxTVMode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenW = displayMetrics.widthPixels;
        if (screenW > 1500) {
            isBoxTvMode = true;
        } else {
            isBoxTvMode = prefs.getBoolean("is_activity_fullscreen", false);
            Log.d("box_tv_mode", "=> " + isBoxTvMode);
        }

    }

    private void initView(View view) {

        mConstraint = view.findViewById(R.id.parent);
        mPlayerFrame = view.findViewById(R.id.main_media_frame);
        mFullscreen = view.findViewById(R.id.fullscreen);
        mYoutubeTextView = view.findViewById(R.id.youtube_version);

        // This tap always starts the fullscreen activity, whatever the box-TV mode, with request
        // code 203; because it is started from the activity, the result goes to the activity's
        // onActivityResult. The extra is null if no channel has been chosen yet.
        View fullScreenLayout = view.findViewById(R.id.fullscreen_fix);
        fullScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ExoPlayerFullScreenActivity.class);
                intent.putExtra(Channel.class.getName(), mCurrentChannel);
                getActivity().startActivityForResult(intent, 203);
            }
        });

        TextView deviceInfo = view.findViewById(R.id.deviceinfo);
        String device = DeviceUtil.getDeviceName();
        Log.d("device model", device);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenW = displayMetrics.widthPixels;

        // Debug label: the device name followed by the screen width in pixels.
        deviceInfo.setText(device + " " + screenW);
        MyCarouselLayoutManager carouselLayoutManager = new MyCarouselLayoutManager(
                LinearLayoutManager.HORIZONTAL, false);
        carouselLayoutManager.setMaxVisibleItems(6);
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener() {
            @NonNull
            @Override
            public ItemTransformation transformChild(@NonNull final View child, final float itemPositionToCenterDiff, final int orientation) {
                // Scale falls from 1 at the centre towards 0 with distance: at d = 0, atan(1) =
                // π/4 gives (1 − 0.5)·2 = 1.0; at d = 1, atan(2) ≈ 1.107 gives (1 − 0.705)·2 ≈
                // 0.59.
                final float scale = (float) ((-StrictMath.atan(Math.abs(itemPositionToCenterDiff) + 1d) * 2d / Math.PI + 1) * 2d);
                float dX = 0, dY = 0;

                if (CarouselLayoutManager.VERTICAL == orientation) {
                    dY = child.getMeasuredHeight() * (1 - scale) * 2 * 1.15f;
                    dY *= Math.signum(itemPositionToCenterDiff);
                } else {
                    // Horizontal offset toward the centre grows as scale shrinks: at d = 1,
                    // width·0.41·2·1.1 ≈ 0.9·width, signed by the side of the centre; at d = 0 it
                    // is 0.
                    dX = child.getMeasuredWidth() * (1 - scale) * 2 * 1.1f;
                    dX *= Math.signum(itemPositionToCenterDiff);
                }
                if (-0.5 < itemPositionToCenterDiff && itemPositionToCenterDiff < 0.5) {
                    child.setAlpha(1.0f);
                } else {
                    child.setAlpha(1.0f);
                }
                // Scale stays 1.0 in both axes, so the computed scale only feeds the translation
                // offsets.
                return new ItemTransformation(1.0f, 1.0f, dX, dY);
            }
        });

        recyclerView.addOnScrollListener(new CenterScrollListener());

        // Horizontal, non-reversed list; setHasFixedSize tells RecyclerView that adapter changes
        // do not resize the list itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        AdSettings.addTestDevice("TEST_DEVICE_HASH_1");
        mPlayerView = view.findViewById(R.id.exoplayer);

        AdSettings.addTestDevice("TEST_DEVICE_HASH_2");
        // The dialog is built before the fullscreen button and close button listeners are wired,
        // since both of those end up using it.
        initFullscreenDialog(view);
        initFullscreenButton(view);
        handleCloseDialog(view);

        // Add your device ID here
        AdSettings.addTestDevice("TEST_DEVICE_HASH_3");

    }

    private void initEvent() {
        // Starts empty; the channel observer in initData fills it through updateData and
        // fetchProgramTV adds programme data.
        LiveTvAdapter adapter = new LiveTvAdapter(new ArrayList<>(), getActivity(), true);

        // The ItemTouchHelper takes its swipe and drag behaviour from SwipeAndDragHelper, which is
        // given the adapter.
        SwipeAndDragHelper swipeAndDragHelper = new SwipeAndDragHelper(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeAndDragHelper);


        adapter.setChannelListener(new ChannelListener() {
            @Override
            public void onClick(Channel channel) {
                mCurrentChannel = channel;
                clickCount++;
                // The interstitial needs both the click-count check and the streaming check to
                // pass; any exception is swallowed so playback at handleClick still starts.
                if (AdsUtil.showIntertielAdsPlay(getActivity(), clickCount)) {
                    try {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null && AdsUtil.showIntertielAdsStreaming(getActivity())) {
                            mainActivity.showIntertitiel();
                        }
                    } catch (Exception e) {
                    }
                }
                handleClick(channel, false);
            }

            @Override
            public void openFullScreen(Channel channel) {
                handleFullScreen(channel);
            }
        });

        // The adapter is set before the touch helper is attached and before initData and
        // fetchProgramTV cast recyclerView.getAdapter().
        recyclerView.setAdapter(adapter);
        touchHelper.attachToRecyclerView(recyclerView);

        mFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentChannel != null) {
                    handleFullScreen(mCurrentChannel);
                }
            }
        });

        mYoutubeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;

                // isYoutubeChannel rescans the streams on each call and returns the first YouTube
                // stream with status LIVE; first is the page URL and second is the referer sent as
                // an extra HTTP header.
                if (mCurrentChannel != null && isYoutubeChannel(mCurrentChannel) != null) {
                    try {
                        Bundle header = new Bundle();
                        header.putString("referer", isYoutubeChannel(mCurrentChannel).second);
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setToolbarColor(v.getContext().getResources().getColor(R.color.colorPrimary)).build();
                        // Pins the custom tab to Chrome; if starting it throws, for example
                        // because that package is not installed, the catch retries without the
                        // package and without the referer header. Both paths use request code 200.
                        customTabsIntent.intent.setPackage("com.android.chrome");
                        customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, header);
                        ((Activity) v.getContext()).startActivityForResult(customTabsIntent.intent.setData(Uri.parse(isYoutubeChannel(mCurrentChannel).first)), 200);
                    } catch (Exception e) {
                        // Chrome is not available, let the system pick a browser
                        try {
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setToolbarColor(v.getContext().getResources().getColor(R.color.colorPrimary)).build();
                            ((Activity) v.getContext()).startActivityForResult(customTabsIntent.intent.setData(Uri.parse(isYoutubeChannel(mCurrentChannel).first)), 200);
                        } catch (Exception e1) {

                        }
                    }
                }
            }
        });

    }

    /**
     * Plays the channel first only if it is a different object from the current one, then logs
     * analytics and opens full screen. The event name comes from the title: "Sport TV 1" gives
     * "open_full_screen_tv_sport_tv_1". The channel and its title must be non-null, since both are
     * dereferenced before any check.
     */
    private void handleFullScreen(Channel channel) {
        if (mCurrentChannel != channel) {
            handleClick(channel, false);
        }
        this.mCurrentChannel = channel;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "open fullscreen tv " + mCurrentChannel.getTitle());
        String title = mCurrentChannel.getTitle().replace(" ", "_").toLowerCase();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "open fullscreen tv");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("open_full_screen_tv_" + title, bundle);

        String projectToken = getActivity().getString(R.string.mixpanel);
        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), projectToken);
        JSONObject props = new JSONObject();
        mixpanelAPI.track("Open FullScreen Channel " + channel.getTitle(), props);

        // Returns after the analytics but before touching the dialog when the fragment has no
        // context.
        if (getContext() == null) {
            return;
        }

        if (mCurrentChannel != null) {
            openFullscreenDialog(mPlayerView);
        }
    }

    /**
     * Records the channel, shows the YouTube link only when isYoutubeChannel finds a LIVE YouTube
     * stream, makes the player frame visible and hands the channel to MyPlayerView.play. forceLoad
     * is not read here.
     */
    private void handleClick(Channel channel, boolean forceLoad) {
        this.mCurrentChannel = channel;
        if (channel != null && isYoutubeChannel(channel) != null) {
            mYoutubeTextView.setVisibility(View.VISIBLE);
        } else {
            mYoutubeTextView.setVisibility(View.GONE);
        }

        mPlayerFrame.setVisibility(View.VISIBLE);

        mIsPlayingYoutube = false;
        mPlayerView.play(channel);
    }

    public void initData() {
        // Saved list positions are kept per channel title in "channel_positions"; the other
        // preferences below give the auto-play condition and the country filter.
        SharedPreferences positionPrefs = getActivity().getApplication().getApplicationContext().getSharedPreferences("channel_positions", Context.MODE_PRIVATE);

        boolean dragAndDropDialogShown = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("drag_and_drop_dialog_shown", false);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String country = sharedPreferences.getString("countryEdit", "");
        mChannels = new ArrayList<>();

        Log.d("data log", "V2 : load data");

        // The lifecycle owner is this fragment's view, so the observer goes with the view. The null
        // check guards updates that arrive while the fragment is not attached.
        viewModel.getChannelsLiveData().observe(getViewLifecycleOwner(), channels -> {
            if (getActivity() == null)
                return;
            // Sorts the LiveData list in place by saved position, with 5000 for titles that have
            // no saved position. Example: A saved at 2 and B unsaved gives 2 − 5000 < 0, so A
            // comes first. Collections.sort is stable, so unsaved channels keep their incoming
            // order.
            Collections.sort(channels, new Comparator<Channel>() {
                @Override
                public int compare(Channel first, Channel second) {
                    return positionPrefs.getInt(first.getTitle(), 5000) - positionPrefs.getInt(second.getTitle(), 5000);
                }
            });

            mChannels = channels;

            // An empty saved country means no filtering. Otherwise a channel is kept if its
            // country is "Tunisia" or "ALL" or equals the saved country; channels with a null
            // country are kept only when that comparison matches.
            if (!country.equals("")) {
                List<Channel> filteredChannels = new LinkedList<>();
                for (int i = 0; i < channels.size(); i++) {
                    if ((channels.get(i).getCountry() != null && channels.get(i).getCountry().equals("Tunisia"))
                            || (channels.get(i).getCountry() != null && channels.get(i).getCountry().equals("ALL"))
                            || country.equals(channels.get(i).getCountry())) {
                        filteredChannels.add(channels.get(i));
                    }
                }

                mChannels = filteredChannels;
            }

            Log.d("data log", "youtube V2 : retrieve data");

            ((LiveTvAdapter) recyclerView.getAdapter()).updateData(mChannels);

            // Runs only on the first update that has channels. It prunes and reorders the first
            // channel's streams before any auto-play.
            if (!mFirstOpen && mChannels != null && mChannels.size() > 0) {
                mFirstOpen = true;

                Channel channel = mChannels.get(0);
                LinkedList<Stream> streams = new LinkedList<Stream>();
                for (Stream stream : channel.getStreams()) {
                    // Drops null streams, streams with no status and streams whose status is
                    // "FAILED".
                    if (stream == null || stream.getStatus() == null || stream.getStatus().equals("FAILED")) {
                        continue;
                    }
                    streams.add(stream);
                }

                channel.setStreams(streams);
                // Ascending by fail count, with missing or unparsable counts as -1. Example:
                // counts "3", null and "0" give the order null (-1), "0", "3".
                Collections.sort(streams, new Comparator<Stream>() {
                    @Override
                    public int compare(Stream o1, Stream o2) {
                        int failcount1 = -1;
                        int failcount2 = -1;
                        // A missing or non-numeric fail count counts as -1.
                        try {
                            failcount1 = Integer.parseInt(o1.getFailcount());
                        } catch (Exception e) {
                        }
                        try {
                            failcount2 = Integer.parseInt(o2.getFailcount());
                        } catch (Exception e) {
                        }

                        return failcount1 - failcount2;
                    }
                });

                channel.setStreams(streams);
                // dragAndDropDialogShown and country are read once, when the observer is
                // registered, so later preference changes are not seen here. Auto-play needs the
                // drag-and-drop dialog to have been shown and the device not to be on a mobile
                // connection.
                if (getContext() != null && dragAndDropDialogShown && !ConnectionUtils.isOnMobileConnection(getContext())) {
                    handleClick(mChannels.get(0), true);
                }
            }
        });

    }

    /**
     * Same playback as the first-update auto-play, but without the drag-and-drop-dialog condition
     * and without the stream filtering. Only a non-empty list and a non-mobile connection are
     * required.
     */
    public void autoPlay() {
        if (mChannels != null && mChannels.size() > 0) {
            if (getContext() != null && !ConnectionUtils.isOnMobileConnection(getContext())) {
                handleClick(mChannels.get(0), true);
            }
        }
    }

    /**
     * Replays the current channel; does nothing if none was chosen.
     */
    public void playCurrentChannel() {
        if (mCurrentChannel != null) {
            handleClick(mCurrentChannel, false);
        }
    }

    private void initFullscreenDialog(View v) {

        // v is the fragment's root view. Back in the dialog first moves the player back and resets
        // orientation, then may show an interstitial, and only then lets Dialog dismiss itself.
        mFullScreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                closeFullscreenDialog(v);

                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null && AdsUtil.showIntertielAdsStreaming(getActivity())) {
                        mainActivity.showIntertitiel();
                    }
                } catch (Exception e) {
                }
                super.onBackPressed();
            }
        };
    }

    private void openFullscreenDialog(View v) {
        if (getActivity() == null)
            return;

        // In box-TV mode the player stays in its frame and the channel plays in a separate
        // activity (request code 203); mExoPlayerFullscreen is not changed.
        if (isBoxTvMode) {
            Intent intent = new Intent(getActivity(), ExoPlayerFullScreenActivity.class);
            intent.putExtra(Channel.class.getName(), mCurrentChannel);
            getActivity().startActivityForResult(intent, 203);
        } else {
            // Locks landscape and calls MainActivity.setupIntertitiel before the player view is
            // moved.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ((MainActivity) getActivity()).setupIntertitiel();
            v.findViewById(R.id.exo_close).setVisibility(View.VISIBLE);

            // A View can have only one parent, so the player is removed from the frame and from
            // any other parent before addContentView; otherwise adding it would throw
            // IllegalStateException.
            mPlayerFrame.removeAllViews();
            mPlayerFrame.removeView(mPlayerView);
            if (mPlayerView.getParent() != null)
                ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            mFullScreenDialog.addContentView(mPlayerView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_skrink));
            // The flag is set before show so the fullscreen button's next tap takes the close
            // path.
            mExoPlayerFullscreen = true;
            mFullScreenDialog.show();
        }
    }

    private void closeFullscreenDialog(View v) {
        if (getActivity() == null)
            return;

        try {
            // Requests the rating dialog on every close, box-TV mode included; showAfter(4) is
            // passed the count at which it may appear, and any failure building it is swallowed.
            new MyFiveStarsDialog(getActivity(), getString(R.string.contact_mail))
                    .setRateText(getString(R.string.rate_dialog_message))
                    .setTitle(getString(R.string.rate_dialog_title))
                    .setForceMode(true)
                    .setPositiveButtonText(getString(R.string.rate_dialog_ok))
                    .setNegativeButtonText(getString(R.string.rate_dialog_cancel))
                    .setNeverButtonText(getString(R.string.rate_dialog_no))
                    .setUpperBound(4)
                    .setStarColor(getResources().getColor(R.color.colorPrimary)).showAfter(4);
        } catch (Exception e) {

        }


        // Reverses openFullscreenDialog: hides the close button, returns to portrait, detaches the
        // player from the dialog and puts it back into the frame at full size. The cast at the
        // getParent call expects the player to still have a parent.
        if (!isBoxTvMode) {
            mPlayerView.findViewById(R.id.exo_close).setVisibility(View.GONE);
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mPlayerFrame.removeView(mPlayerView);
            mPlayerFrame.removeAllViews();

            ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
            mPlayerFrame.addView(mPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mExoPlayerFullscreen = false;
            mFullScreenDialog.dismiss();
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_expand));
        }


        // Close analytics are logged whenever a channel is current, even in box-TV mode where no
        // dialog was open; the event name is built from the title as in handleFullScreen.
        if (mCurrentChannel != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "close fullscreen tv " + mCurrentChannel.getTitle());
            String title = mCurrentChannel.getTitle().replace(" ", "_").toLowerCase();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close fullscreen tv");
            FirebaseAnalytics.getInstance(getActivity()).logEvent("close_full_screen_tv_" + title, bundle);
            String projectToken = getActivity().getString(R.string.mixpanel);
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getActivity(), projectToken);
            JSONObject props = new JSONObject();
            mixpanelAPI.track("Close FullScreen Channel " + mCurrentChannel.getTitle(), props);
        }
    }

    /**
     * Toggles full screen: in box-TV mode every tap starts the activity, otherwise the tap opens
     * the dialog or, when already open, may show an interstitial and then closes it.
     */
    private void initFullscreenButton(final View view) {
        mFullScreenIcon = view.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = view.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;

                if (isBoxTvMode) {
                    openFullscreenDialog(view);
                } else if (!mExoPlayerFullscreen)
                    openFullscreenDialog(view);
                else {
                    try {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null && AdsUtil.showIntertielAdsStreaming(getActivity())) {
                            mainActivity.showIntertitiel();
                        }
                    } catch (Exception e) {
                    }
                    closeFullscreenDialog(view);
                }
            }
        });
    }

    /**
     * Releases the player and initializes a new one, so the view is ready to play again.
     */
    public void release() {
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView.initializePlayer();
        }
    }

    /**
     * Same release-and-reinitialize as release(), each time the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView.initializePlayer();
        }
    }

    public void handleCloseDialog(View v) {
        v.findViewById(R.id.exo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null && AdsUtil.showIntertielAdsStreaming(getActivity())) {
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
        // mPlayerView is null if no view was ever created; the resulting exception is swallowed so
        // super.onDetach still runs.
        try {
            mPlayerView.release();
            mPlayerView.initializePlayer();
        } catch (Exception e) {

        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Destroys whichever banner views were set; errors are ignored so super.onDestroy still
        // runs.
        try {
            if (adView != null) {
                adView.destroy();
            }
            if (adViewAdmob != null) {
                adViewAdmob.destroy();
            }

        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onScroll(float position, int currentIndex, int newIndex, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrentHolder) {
    }

    @Override
    public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
    }

    @Override
    public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
    }

    private void fetchProgramTV() {
        // Skips registering the observer when the fragment is no longer attached.
        if (getActivity() == null)
            return;

        // The programme data is handed to the adapter on every update while the view lives; the
        // adapter must already be set.
        viewModel.getProgramTVLiveData().observe(getViewLifecycleOwner(), programs -> {
            LiveTvAdapter adapter =  (LiveTvAdapter) recyclerView.getAdapter();
            adapter.setProgramTv(programs);
        });
    }

    /**
     * Returns (web URL, referer) of the first stream whose source is "youtube" and whose status is
     * "LIVE", or null for a null channel or when no stream matches. "LIVE".equals tolerates a null
     * status, but the stream list itself must not be null.
     */
    private Pair<String, String> isYoutubeChannel(Channel channel) {
        if (channel == null)
            return null;
        for (Stream stream : channel.getStreams()) {
            if (stream == null || stream.getSource() == null) {
                continue;
            }

            if (stream.getSource().equals("youtube") && "LIVE".equals(stream.getStatus())) {
                return new Pair<>(stream.getWeb(), stream.getReferer());
            }
        }

        return null;
    }

    /**
     * The adapter calls onClick for a channel tap and openFullScreen for a fullscreen request;
     * initEvent supplies both handlers.
     */
    public interface ChannelListener {
        void onClick(Channel channel);

        void openFullScreen(Channel channel);
    }
}
