/*
 * Drives MainActivity under Robolectric to check menu navigation between sections, the first-run
 * tutorial overlay, the results handled after the full-screen and program screens, and how often
 * the StartApp interstitial is shown. Each test goes through start, which hands JSON to TestData,
 * sets the two tutorial preferences, saves an ad configuration and only then builds the activity.
 * The ShownAds shadow turns every StartAppAd.showAd call into an increment of a static counter.
 * saveAds zeroes that counter, so tests that count ads call it again after start. playing reads
 * the current media item from the player view to tell whether a stream is loaded.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.fragment.LiveTvFragment;
import com.aldavex.liveengine.fragment.LiveTvFragmentV2;
import com.aldavex.liveengine.fragment.NewsContainerFragment;
import com.aldavex.liveengine.fragment.RadioFragment;
import com.aldavex.liveengine.fragment.RadioFragmentV2;
import com.aldavex.liveengine.fragment.ReplayContainerFragment;
import com.aldavex.liveengine.fragment.ReplayTvFragment;
import com.aldavex.liveengine.model.AppConfig;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.view.NativeFbNewsAdView;
import com.aldavex.liveengine.view.TutorialOverlayView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Main screen (sections, tutorial, results 200 and 203) and its ad rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShownAds.class, instrumentedPackages = "com.startapp")
public class MainActivityTest {

    /**
     * One visible live channel with a single stream whose status is OK, plus a program entry, so
     * the picker holds exactly one card at position 0 and the expected stream link is known in
     * advance.
     */
    private static final String CHANNEL = "{'channels-live-v2': {'0': {'title': 'Un', 'hidden': 'false', 'requireUnlock': 'false',"
            + " 'streams': [{'link': 'http://127.0.0.1:1/un.m3u8', 'status': 'OK', 'failcount': '0'}]}},"
            + " 'program-tv': {'un': 'http://127.0.0.1:1/prog'}}";

    @Implements(StartAppAd.class)
    public static class ShownAds {
        /**
         * Calls to showAd since the last saveAds; being static it outlives a single activity, so
         * it only means something after a reset.
         */
        static int shown;

        @Implementation
        public static void showAd(Context context) {
            shown++;
        }
    }

    /**
     * Order matters: data, remote config, preferences, network state and ads must all be in place
     * before setup(), because the activity reads them while it is created. Passing tutorialShown
     * false leaves both tutorial flags false, so the overlay appears.
     */
    private ActivityController<MainActivity> start(String json, boolean tutorialShown) {
        TestData.database(json);
        TestData.remoteConfig("{}");
        // commit() writes synchronously, so the flags are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial_shown", tutorialShown).putBoolean("drag_and_drop_dialog_shown", tutorialShown).commit();
        TestData.wifi();
        saveAds(0, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during creation so that sections and the player are ready when the
        // test begins.
        TestData.idle();
        return controller;
    }

    /**
     * Only the two interstitial intervals vary between tests; the news-video interval and the ad
     * spacing in lists stay at 2, which newsTabHasAnAdSlotEveryAdsEveryItems and
     * newsVideoCounterAllowsEveryNthCall depend on.
     */
    private static void saveAds(int playEvery, int streamingEvery) {
        AppConfig config = new AppConfig();
        config.setAdProvider("StartApp");
        config.setIntertitielPlayEvery(playEvery);
        config.setDisplayIntertitielStreaming(streamingEvery);
        config.setDisplayIntertitielNewsVideoEvery(2);
        config.setAdEvery(2);
        config.setActivityFullScreen(false);
        AdsUtil.saveAdsConfig(RuntimeEnvironment.getApplication(), config);
        ShownAds.shown = 0;
    }

    /**
     * Returns null when nothing is loaded, which the tests use both before the tutorial tap and
     * after the activity is stopped.
     */
    private static MediaItem playing(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem();
    }

    /**
     * items and sections are parallel arrays: tapping items[i] must put an instance of exactly
     * sections[i] in main_container. The screen opens on LiveTvFragmentV2, and the tab strip is
     * visible only for the news and replay containers.
     */
    @Test
    public void optionsMenuReachesEverySectionAndThePrivacyPolicy() {
        MainActivity activity = start("{'radios': {'0': {'name': 'R', 'streams': []}}}", true).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        int[] items = {R.id.menu_radio, R.id.menu_news, R.id.menu_replays, R.id.menu_channels, R.id.menu_radios,
                R.id.menu_replay_shows, R.id.menu_live_tv};
        Class<?>[] sections = {RadioFragmentV2.class, NewsContainerFragment.class, ReplayTvFragment.class, LiveTvFragment.class,
                RadioFragment.class, ReplayContainerFragment.class, LiveTvFragmentV2.class};
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LiveTvFragmentV2);
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.performIdentifierAction(items[i], 0));
            TestData.idle();
            assertEquals(sections[i], activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
            boolean tabs = sections[i] == NewsContainerFragment.class || sections[i] == ReplayContainerFragment.class;
            assertEquals(tabs, activity.findViewById(R.id.tabLayout).getVisibility() == View.VISIBLE);
        }
        // Unlike the section items, the privacy policy starts a separate activity instead of
        // replacing the fragment.
        menu.performIdentifierAction(R.id.menu_privacy_policy, 0);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Visits six sections in turn and ends on the replay container. After that, none of the six
     * LiveData objects may still have an observer; a replaced fragment that kept observing would
     * fail one of these checks.
     */
    @Test
    public void sectionsLeftBehindNoLongerObserveTheViewModel() {
        MainActivity activity = start("{'radios': {'0': {'name': 'R', 'streams': []}}, 'news': {'Une': {'n1': {'title': 'T1'}}},"
                + " 'replays-tv': {'0': {'title': 'Journal'}}}", true).get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int item : new int[]{R.id.menu_channels, R.id.menu_radios, R.id.menu_radio, R.id.menu_news, R.id.menu_replays,
                R.id.menu_replay_shows}) {
            menu.performIdentifierAction(item, 0);
            TestData.idleFor(1000);
        }
        MainViewModel model = activity.getMainViewModel();
        assertFalse(model.getChannelDataMerger().hasObservers());
        assertFalse(model.getChannelsLiveData().hasObservers());
        assertFalse(model.getProgramTVLiveData().hasObservers());
        assertFalse(model.getRadiosLiveData().hasObservers());
        assertFalse(model.getNewsLiveData().hasObservers());
        assertFalse(model.getReplayTVLiveData().hasObservers());
    }

    /**
     * With the tutorial flags false, the overlay is the last child added to the content view and
     * nothing plays yet. A single tap must store both flags, detach the overlay and start the
     * first channel's stream.
     */
    @Test
    public void firstRunTutorialTapSetsThePreferencesAndPlaysTheFirstChannel() {
        MainActivity activity = start(CHANNEL, false).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof TutorialOverlayView);
        assertNull(playing(activity));
        overlay.performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("tutorial_shown", false));
        assertTrue(prefs.getBoolean("drag_and_drop_dialog_shown", false));
        assertFalse(overlay.isAttachedToWindow());
        assertEquals("http://127.0.0.1:1/un.m3u8", playing(activity).playbackProperties.uri.toString());
    }

    /**
     * The full-screen button starts another activity; pausing and stopping empties the player, and
     * an OK result followed by resume loads the same stream again without showing an ad. With the
     * configuration saved as (0, 2), each tap on the channel name starts an activity whose OK
     * result is counted: i / 2 gives 0 after the first result and 1 after the second.
     */
    @Test
    public void fullScreenResultPlaysOnAndProgramResultOffersTheInterstitialEverySecondTime() {
        ActivityController<MainActivity> controller = start(CHANNEL, true);
        MainActivity activity = controller.get();
        saveAds(0, 2);
        activity.findViewById(R.id.fullscreen_fix).performClick();
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        assertNull(playing(activity));
        shadowOf(activity).receiveResult(fullScreen, Activity.RESULT_OK, null);
        controller.start().resume();
        assertEquals("http://127.0.0.1:1/un.m3u8", playing(activity).playbackProperties.uri.toString());
        assertEquals(0, ShownAds.shown);
        View name = ((ViewGroup) activity.findViewById(R.id.picker)).getChildAt(0).findViewById(R.id.channelName);
        for (int i = 1; i <= 2; i++) {
            name.performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
            assertEquals(i / 2, ShownAds.shown);
        }
    }

    /**
     * The first tap runs under the (0, 0) configuration from start and shows nothing. saveAds(2,
     * 2) then resets both the configuration and the counter before the remaining taps are counted.
     */
    @Test
    public void channelTapsOfferTheInterstitialOnTheNthPlayThatTheStreamingCountAllows() {
        MainActivity activity = start(CHANNEL, true).get();
        View card = ((ViewGroup) activity.findViewById(R.id.picker)).getChildAt(0).findViewById(R.id.channelContainer);
        card.performClick();
        assertEquals(0, ShownAds.shown);
        saveAds(2, 2);
        // The counter expected after each tap, indexed by tap number; indexes 0 and 1 are unused
        // because counting starts at tap 2. The counter reaches 1 at tap 4 and 2 at tap 8, and the
        // channel keeps playing throughout.
        int[] shown = {0, 0, 0, 0, 1, 1, 1, 1, 2};
        for (int tap = 2; tap < shown.length; tap++) {
            card.performClick();
            assertEquals(shown[tap], ShownAds.shown);
        }
        assertEquals("http://127.0.0.1:1/un.m3u8", playing(activity).playbackProperties.uri.toString());
    }

    /**
     * Five items with an ad spacing of 2 give seven rows, T1, T2, ad, T3, T4, ad, T5, with no slot
     * after the last item.
     */
    @Test
    public void newsTabHasAnAdSlotEveryAdsEveryItems() {
        MainActivity activity = start("{'news': {'Une': {'n1': {'title': 'T1'}, 'n2': {'title': 'T2'}, 'n3': {'title': 'T3'},"
                + " 'n4': {'title': 'T4'}, 'n5': {'title': 'T5'}}}}", true).get();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_news, 0);
        TestData.idleFor(300);
        RecyclerView list = activity.findViewById(R.id.showRecycler);
        assertEquals(7, list.getAdapter().getItemCount());
        String[] rows = {"T1", "T2", null, "T3", "T4", null, "T5"};
        for (int i = 0; i < rows.length; i++) {
            // Scrolling first makes sure a view holder exists, because
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            TestData.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (rows[i] == null) {
                assertTrue(row instanceof NativeFbNewsAdView);
            } else {
                assertEquals(rows[i], ((TextView) row.findViewById(R.id.mainAdapterVideosLatest_title)).getText().toString());
            }
        }
    }

    /**
     * With the news-video interval at 2, four calls in a row return false, true, false, true, so
     * only the second and fourth calls allow the ad.
     */
    @Test
    public void newsVideoCounterAllowsEveryNthCall() {
        saveAds(0, 0);
        Context context = RuntimeEnvironment.getApplication();
        boolean[] allowed = new boolean[4];
        for (int i = 0; i < allowed.length; i++) {
            allowed[i] = AdsUtil.showIntertielNewsVideoAds(context);
        }
        assertTrue(Arrays.equals(new boolean[]{false, true, false, true}, allowed));
    }
}
