/*
 * Drives MainActivity on a 1200x800 dp screen under Robolectric to check the live TV list and the
 * channel grid. It covers which channels appear and in what order, what a tap plays or opens, and
 * the per-channel buttons. start seeds the channels-live-v2 node and returns the list at
 * R.id.picker. tap, click, dialog and next then act on that list and read back the latest dialog
 * or the started intents. Stream links point at a TestData.Server, whose logged paths and headers
 * show which links were fetched, in what order and with which headers. install registers
 * activities with Robolectric's package manager, which switches a test between the not-installed
 * and installed branches.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** Live TV (LiveTvFragmentV2) and the channel grid (LiveTvFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h800dp")
public class LiveTvFragmentV2Test {

    /**
     * The User-Agent the tap test expects on the first stream request.
     */
    private static final String UA = "Android (Linux;Android 8.1.0)";

    private MainActivity main;

    /**
     * channels is spliced in as the value of channels-live-v2, either as an object keyed by id or
     * as a list. A caller may close that value and add more top-level keys, as the programme test
     * does with program-tv. Without wifi the connection is left as Robolectric's default, which
     * the mobile-data test relies on.
     */
    private RecyclerView start(String channels, boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial_shown", true).apply();
        if (wifi) {
            TestData.wifi();
        }
        TestData.remoteConfig("{}");
        TestData.database("{'channels-live-v2': " + channels + "}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idleFor(100);
        return main.findViewById(R.id.picker);
    }

    /**
     * Idling after the click ensures that any dialog or started activity is in place before the
     * caller inspects it.
     */
    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestData.idle();
    }

    /**
     * Each row is identified by the low byte of its channelSubContainer background colour. The
     * tests use primaryColor values of the form #0000NN, so masking with 0xFF yields NN; for
     * example, #000004 gives 4. Idling first lets every row bind, since a holder that is not bound
     * would be null.
     */
    private static List<Integer> colors(RecyclerView list) {
        TestData.idleFor(100);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            colors.add(((ColorDrawable) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.channelSubContainer).getBackground()).getColor() & 0xFF);
        }
        return colors;
    }

    /**
     * The same wait as in FullScreenPlayerTest, up to 400 rounds of 25 ms sleep plus 25 ms idle,
     * but with no assertion; callers check server.paths themselves.
     */
    private static void play(TestData.Server server, int requests) throws InterruptedException {
        for (int i = 0; i < 400 && server.paths.size() < requests; i++) {
            Thread.sleep(25);
            TestData.idleFor(25);
        }
    }

    /**
     * Returns the first value of the named header on the request-th logged request, counting from
     * 0.
     */
    private static String header(TestData.Server server, int request, String name) {
        return server.headers.get(request).get(name).get(0);
    }

    /**
     * Builds one stream's JSON. Every value is quoted, failcount included, and an empty referer is
     * written as ''.
     */
    private static String stream(TestData.Server server, String path, String status, int failcount, String referer) {
        return "{'link': '" + server.url(path) + "', 'status': '" + status + "', 'failcount': '" + failcount
                + "', 'referer': '" + referer + "'}";
    }

    /**
     * The expected 4, 3, 1 means D, C, A. channel_positions, keyed by title, puts D at 0 and C at
     * 1 ahead of A, which has no saved slot. B, a hidden France channel, and E, a US channel, are
     * left out.
     */
    @Test
    public void listsVisibleChannelsOfTheCountryInTheirSavedOrder() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privilegeUser", true).apply();
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("countryEdit", "France").apply();
        app.getSharedPreferences("channel_positions", Context.MODE_PRIVATE).edit().putInt("D", 0).putInt("C", 1).apply();
        RecyclerView list = start("{'a': {'title': 'A', 'country': 'France', 'primaryColor': '#000001'},"
                + "'b': {'title': 'B', 'country': 'France', 'hidden': 'true', 'primaryColor': '#000002'},"
                + "'c': {'title': 'C', 'country': 'ALL', 'hidden': 'true', 'type': 'playstore', 'packageName': 'p.c', 'primaryColor': '#000003'},"
                + "'d': {'title': 'D', 'country': 'Tunisia', 'hidden': 'true', 'requireUnlock': 'true', 'primaryColor': '#000004'},"
                + "'e': {'title': 'E', 'country': 'US', 'primaryColor': '#000005'}}", false);
        assertEquals(List.of(4, 3, 1), colors(list));
    }

    /**
     * Channel One holds a FAILED stream and two LIVE ones. The fetch order /a then /b shows that
     * FAILED is skipped and that LIVE streams run by rising failcount, 1 before 2. /b is fetched
     * after /a fails on the non-media body.
     */
    @Test
    public void tapPlaysTheUsableStreamsByFailcountWithUserAgentAndRefererThenTheNext() throws Exception {
        try (TestData.Server server = new TestData.Server(200, "not a video")) {
            RecyclerView list = start("[{'title': 'Zero', 'streams': [" + stream(server, "/zero", "LIVE", 0, "") + "]},"
                    + "{'title': 'One', 'streams': [" + stream(server, "/failed", "FAILED", 0, "http://r/f") + ","
                    + stream(server, "/b", "LIVE", 2, "http://r/b") + "," + stream(server, "/a", "LIVE", 1, "http://r/a") + "]}]", true);
            tap(list, 1);
            play(server, 2);
            assertEquals(List.of("/a", "/b"), server.paths);
            // Request 0 is /a, so it carries /a's referer; request 1 carries /b's.
            assertEquals(UA, header(server, 0, "User-Agent"));
            assertEquals("http://r/a", header(server, 0, "Referer"));
            assertEquals("http://r/b", header(server, 1, "Referer"));
        }
    }

    /**
     * Three tap outcomes are checked. A channel with no streams shows the update-links alert. A
     * playstore channel opens its market page. A FORCED stream opens its link in a Custom Tab,
     * started for result and carrying the session extra.
     */
    @Test
    public void tapWithoutStreamsOnAStoreChannelOrOnAForcedStream() {
        RecyclerView list = start("[{'title': 'None'}, {'title': 'Store', 'type': 'playstore', 'packageName': 'p.store'},"
                + "{'title': 'Forced', 'streams': [{'link': 'https://forced.example/live', 'status': 'FORCED'}]}]", true);
        tap(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("mettre à jour les liens"));
        tap(list, 1);
        assertEquals("market://details?id=p.store", shadowOf(main).getNextStartedActivity().getDataString());
        tap(list, 2);
        Intent tab = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("https://forced.example/live", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    /**
     * Without Wi-Fi, the tap only shows a dialog and nothing is fetched. The positive button both
     * plays the stream and stores never_repeat_alert as true.
     */
    @Test
    public void onMobileDataATapAsksFirstAndAlwaysIsRemembered() throws Exception {
        try (TestData.Server server = new TestData.Server(200, "not a video")) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("drag_and_drop_dialog_shown", true).apply();
            RecyclerView list = start("[{'title': 'One', 'streams': [" + stream(server, "/one", "LIVE", 0, "") + "]}]", false);
            tap(list, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(server.paths.isEmpty());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            play(server, 1);
            assertEquals(List.of("/one"), server.paths);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("never_repeat_alert", false));
        }
    }

    @Test
    public void dragAlongTheListSwapsTheChannelsAndSavesTheirPositions() {
        RecyclerView list = start("[{'title': 'A', 'primaryColor': '#000001'}, {'title': 'B', 'primaryColor': '#000002'},"
                + "{'title': 'C', 'primaryColor': '#000003'}]", true);
        // The rows lie side by side, so the drag moves along x at a fixed y of 10.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        float x = first.getX() + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Holding the press for 1000 ms of looper time gives the long press that starts dragging
        // A.
        TestData.idleFor(1000);
        // Eight moves of a fifth of a row width each carry A 1.6 widths to the right, past B's
        // slot but short of swapping with C. The result is B, A, C.
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * first.getWidth() / 5f, 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 1.6f * first.getWidth(), 10, 0));
        assertEquals(List.of(2, 1, 3), colors(list));
        // Positions are saved by title: A is now at 1 and B at 0.
        assertEquals(1, main.getSharedPreferences("channel_positions", Context.MODE_PRIVATE).getInt("A", -1));
        assertEquals(0, main.getSharedPreferences("channel_positions", Context.MODE_PRIVATE).getInt("B", -1));
    }

    @Test
    public void channelGridListsTheVisibleChannels() {
        // The grid opened from menu_channels drops the hidden H and keeps A and the store channel
        // S. Tapping S opens its market page.
        start("[{'title': 'A'}, {'title': 'H', 'hidden': 'true'}, {'title': 'S', 'type': 'playstore', 'packageName': 'p.s'}]", true);
        shadowOf(main).clickMenuItem(R.id.menu_channels);
        TestData.idleFor(100);
        RecyclerView grid = main.findViewById(R.id.live_tv_recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid, 1);
        assertEquals("market://details?id=p.s", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * checkActivities(true) makes Robolectric fail any start that no registered activity resolves.
     * Each call then adds pkg.Main with a DEFAULT-category filter for action, plus the data scheme
     * and MIME type when they are given. Registrations add up within a test.
     */
    private static void install(String pkg, String action, String scheme, String type) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Clicks the child view id inside the row at position, then idles so its dialog or started
     * activity is in place.
     */
    private static void click(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        TestData.idle();
    }

    /**
     * Fails unless the latest dialog's message contains text; the dialog is returned so the caller
     * can press one of its buttons.
     */
    private static AlertDialog dialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(text));
        return dialog;
    }

    /**
     * Robolectric removes each intent as it is read, so successive calls walk through the starts
     * in order.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void youTubeLinkOpensTheLiveYouTubeStreamInChromeOrElseInTheBrowser() throws Exception {
        RecyclerView list = start("[{'title': 'Y', 'streams': [{'link': 'http://127.0.0.1:1/y', 'status': 'LIVE', 'source': 'youtube',"
                + " 'web': 'https://yt.example/live'}]}, {'title': 'N', 'streams': [{'link': 'http://127.0.0.1:1/n', 'status': 'LIVE'}]}]", true);
        View link = main.findViewById(R.id.youtube_version);
        // A plain stream leaves the youtube_version link hidden. Playing the youtube-source stream
        // shows it.
        tap(list, 1);
        assertEquals(View.GONE, link.getVisibility());
        tap(list, 0);
        assertEquals(View.VISIBLE, link.getVisibility());
        install("b.browser", Intent.ACTION_VIEW, "https", null);
        link.performClick();
        // With only a generic https browser registered, the intent names no package.
        assertNull(next().getPackage());
        install("com.android.chrome", Intent.ACTION_VIEW, "https", null);
        link.performClick();
        // Once com.android.chrome also handles https, the link is aimed at it and carries the
        // stream's web URL, not its link.
        Intent tab = next();
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("https://yt.example/live", tab.getDataString());
    }

    @Test
    public void nameOpensTheChannelsProgrammeInACustomTabOrSaysItIsMissing() {
        // 'Canal Plus' finds its programme under the program-tv key 'canal plus'. Other has no
        // entry, so it gets the not-available alert.
        RecyclerView list = start("[{'title': 'Canal Plus', 'showprogram': 'true'}, {'title': 'Other', 'showprogram': 'true'}],"
                + " 'program-tv': {'canal plus': 'https://prog.example/cp'}", true);
        click(list, 0, R.id.channelName);
        assertEquals("https://prog.example/cp", next().getDataString());
        click(list, 1, R.id.channelName);
        dialog("Le programme TV de la chaine Other n'est pas disponible");
    }

    @Test
    public void epgButtonOpensTheTvGuideOrOffersItInTheStore() throws Exception {
        RecyclerView list = start("[{'title': 'F', 'id': 'f1', 'country': 'FR', 'streams': [{'link': 'http://127.0.0.1:1/f', 'status': 'LIVE'}]},"
                + "{'title': 'U', 'id': 'u1', 'country': 'US', 'streams': [{'link': 'http://127.0.0.1:1/u', 'status': 'LIVE'}]}]", true);
        // A market handler is registered so that the store intents resolve while starts are
        // checked.
        install("com.android.vending", Intent.ACTION_VIEW, "market", null);
        click(list, 0, R.id.epgButton);
        // Without the guide app, the FR channel's button offers com.aldavex.tvguide.uk and the US
        // channel's button offers com.aldavex.tvguide.
        dialog("install our separate application").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertEquals("market://details?id=com.aldavex.tvguide.uk", next().getDataString());
        click(list, 1, R.id.epgButton);
        dialog("install our separate application").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertEquals("market://details?id=com.aldavex.tvguide", next().getDataString());
        // Once com.aldavex.tvguide handles SHOW_LISTINGS_FR, the FR channel's button sends that
        // action with the channel id f1 as channelId.
        install("com.aldavex.tvguide", "com.aldavex.tvguide.action.SHOW_LISTINGS_FR", null, null);
        click(list, 0, R.id.epgButton);
        Intent guide = next();
        assertEquals("com.aldavex.tvguide.action.SHOW_LISTINGS_FR", guide.getAction());
        assertEquals("f1", guide.getStringExtra("channelId"));
    }

    @Test
    public void vlcStreamGoesToVlcOrToItsInstallPrompt() throws Exception {
        RecyclerView list = start("[{'title': 'V', 'streams': [{'link': 'http://vlc.example/s', 'status': 'VLC'}]}]", true);
        install("com.android.vending", Intent.ACTION_VIEW, "market", null);
        tap(list, 0);
        // Before VLC is installed, tapping a VLC-status stream asks to install it, and the
        // positive button opens VLC's market page.
        dialog("installer VLC").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertEquals("market://details?id=org.videolan.vlc", next().getDataString());
        install("org.videolan.vlc", Intent.ACTION_VIEW, "http", "video/*");
        tap(list, 0);
        Intent vlc = next();
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals("http://vlc.example/s", vlc.getDataString());
        assertEquals("video/*", vlc.getType());
    }
}
