/*
 * Drives MainActivity's live section under Robolectric to check the full-screen player and the
 * rating prompt that follows closing it. start seeds preferences, Wi-Fi and one channel, then
 * returns the channel list. play polls a TestData.Server until it has logged a given number of
 * requests, and the tests read that count as the number of times the stream was opened.
 * closeFullScreen presses the full-screen button in pairs and returns the latest dialog, so the
 * number of closes decides whether the prompt appears. stars finds the RatingBar inside the
 * prompt.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** ExoPlayerFullScreenActivity from the live section, and the rating prompt after full screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    private MainActivity main;

    /**
     * The single channel "One" has one LIVE stream at link, and boxTv goes into
     * is_activity_fullscreen. The list is read only after 100 ms of looper time, because callers
     * then ask it for the holder at position 0.
     */
    private RecyclerView start(String link, boolean boxTv) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial_shown", true).apply();
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("is_activity_fullscreen", boxTv).apply();
        // Wi-Fi lets a tap play at once; LiveTvFragmentV2Test shows that on mobile data a tap
        // first asks for confirmation.
        TestData.wifi();
        TestData.remoteConfig("{}");
        TestData.database("{'channels-live-v2': [{'title': 'One', 'streams': [{'link': '" + link + "', 'status': 'LIVE'}]}]}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idleFor(100);
        return main.findViewById(R.id.picker);
    }

    /**
     * Each round sleeps 25 ms of real time so the player's loading threads can run, then idles 25
     * ms so main-thread callbacks run. 400 rounds allow about 10 s in all. The final check also
     * fails when more requests than expected arrived.
     */
    private static void play(TestData.Server server, int requests) throws InterruptedException {
        for (int i = 0; i < 400 && server.paths.size() < requests; i++) {
            Thread.sleep(25);
            TestData.idleFor(25);
        }
        assertEquals(requests, server.paths.size());
    }

    /**
     * Each round presses the button twice, counted as one open and one close. For example, times 3
     * gives three closes. ShadowDialog returns the most recent dialog shown anywhere, or null if
     * none has been shown.
     */
    private Dialog closeFullScreen(int times) {
        View button = main.findViewById(R.id.exo_fullscreen_button);
        for (int i = 0; i < times; i++) {
            button.performClick();
            TestData.idle();
            button.performClick();
            TestData.idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first RatingBar in the tree, or null. A view that is not
     * a ViewGroup fails the loop condition at once.
     */
    private static RatingBar stars(View view) {
        if (view instanceof RatingBar) return (RatingBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar found = stars(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void fullScreenFixPlaysTheChannelAndItsResultResumesTheLiveSection() throws Exception {
        // The server answers 200 with a body that is not media. The single-stream channel
        // therefore fails after one request, so each extra logged request marks one more playback
        // attempt.
        try (TestData.Server server = new TestData.Server(200, "not a video")) {
            RecyclerView list = start(server.url("/one"), false);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            play(server, 1);
            main.findViewById(R.id.fullscreen_fix).performClick();
            // Robolectric only records the start for result, so the full-screen activity is built
            // by hand from the same intent.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(203, started.requestCode);
            assertEquals(ExoPlayerFullScreenActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals("One", ((Channel) started.intent.getSerializableExtra(Channel.class.getName())).getTitle());
            ExoPlayerFullScreenActivity full = Robolectric.buildActivity(ExoPlayerFullScreenActivity.class, started.intent).setup().get();
            // The second request shows that the full-screen activity opened the channel's stream
            // itself.
            play(server, 2);
            full.onBackPressed();
            assertTrue(full.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
            // The RESULT_OK is handed to MainActivity by hand. A third request, again to /one,
            // shows that the live section started the same stream once more.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
            play(server, 3);
            assertEquals("/one", server.paths.get(2));
        }
    }

    @Test
    public void boxTvModeOpensTheFullScreenActivityFromTheChannelCard() {
        // With is_activity_fullscreen true, the card's own fullScreenButton starts the full-screen
        // activity with the same request code and channel, without any tap to play.
        RecyclerView list = start("http://127.0.0.1:1/one", true);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fullScreenButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, started.requestCode);
        assertEquals("One", ((Channel) started.intent.getSerializableExtra(Channel.class.getName())).getTitle());
    }

    @Test
    public void ratingPromptOnTheFourthCloseSendsFewStarsToTheContactMail() {
        start("http://127.0.0.1:1/one", false);
        // Three closes bring no AlertDialog; the fourth close brings the prompt.
        assertFalse(closeFullScreen(3) instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) closeFullScreen(1);
        // Four stars with the positive button leads to an ACTION_SENDTO intent addressed to
        // contact_mail.
        stars(prompt.getWindow().getDecorView()).setRating(4);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.contact_mail), mail.getDataString());
    }

    @Test
    public void laterAsksAgainAndATapOnTheFifthStarOpensTheStore() {
        start("http://127.0.0.1:1/one", false);
        ((AlertDialog) closeFullScreen(4)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button does not end the prompts: four more closes show it again.
        AlertDialog prompt = (AlertDialog) closeFullScreen(4);
        RatingBar bar = stars(prompt.getWindow().getDecorView());
        // Idling lets the dialog lay out, so the bar has a real width to aim at.
        TestData.idleFor(100);
        // x sits 2 px inside the bar's right edge, over the fifth star. A touch there alone
        // dismisses the prompt and opens this app's store page.
        float x = bar.getWidth() - 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 2, 0));
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void neverStopsThePromptForGood() {
        start("http://127.0.0.1:1/one", false);
        ((AlertDialog) closeFullScreen(4)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestData.idle();
        // After the neutral button, eight more closes, twice the count that showed the prompt
        // before, bring no AlertDialog.
        assertFalse(closeFullScreen(8) instanceof AlertDialog);
    }
}
