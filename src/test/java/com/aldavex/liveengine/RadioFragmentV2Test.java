/*
 * Opens the radio section of MainActivity and taps rows of its picker to check the RadioService
 * start intent, the network requests the service makes, the loader row shown for empty data, the
 * mobile-data prompt and a stream whose status is FORCED. radioSection stores the tutorial flags
 * and never_repeat_alert before building the activity; with that flag false, a tap asks first
 * instead of starting the service. tap idles after each click so that the results of the tap can
 * be checked.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.adapter.LiveRadioAdapter;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.player.RadioPlayerActivity;
import com.aldavex.liveengine.service.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Radio inline (RadioFragmentV2, LiveRadioAdapter, RadioManager, RadioService). */
@RunWith(RobolectricTestRunner.class)
public class RadioFragmentV2Test {

    private final LiveApplication app = (LiveApplication) RuntimeEnvironment.getApplication();

    private MainActivity radioSection(String radios, boolean neverRepeatAlert) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial_shown", true)
                .putBoolean("drag_and_drop_dialog_shown", true).putBoolean("never_repeat_alert", neverRepeatAlert).commit();
        TestData.database("{'radios': " + radios + "}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_radio);
        TestData.idle();
        return activity;
    }

    private static void tap(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.picker);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.channelContainer).performClick();
        TestData.idle();
    }

    @Test
    public void tapPlaysTheRadiosFirstStreamThroughTheService() throws Exception {
        // The saved positions put Radio B first and Radio A second, so the list follows these
        // positions rather than the JSON order, and Radio B is the name shown at start.
        app.getSharedPreferences("channel_positions", Context.MODE_PRIVATE).edit().putInt("Radio B", 0).putInt("Radio A", 1).commit();
        // The test server records the path and headers of each request; try-with-resources closes
        // it even when an assertion fails.
        try (TestData.Server server = new TestData.Server(200, "")) {
            MainActivity activity = radioSection("{'a': {'name': 'Radio A', 'logo': '" + server.url("/a.png") + "',"
                    + " 'streams': [{'link': '" + server.url("/a.mp3") + "'}, {'link': '" + server.url("/a2.mp3") + "'}]},"
                    + " 'b': {'name': 'Radio B', 'streams': [{'link': '" + server.url("/b.mp3") + "'}]}}", true);
            TextView name = activity.findViewById(R.id.name);
            assertEquals("Radio B", name.getText().toString());
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.picker)).getAdapter().getItemCount());
            tap(activity, 1);
            assertEquals("Radio A", name.getText().toString());
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(RadioService.class.getName(), started.getComponent().getClassName());
            assertEquals("Radio A", ((Radio) started.getSerializableExtra(RadioPlayerActivity.RADIO_EXTRA)).getName());
            // The service is built from the captured intent and given a start command so that it
            // actually requests the logo and the stream.
            ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, started).create().startCommand(0, 1);
            // Waits at most eight times, each time for one more request than seen so far, until
            // both the logo and the first stream have been requested; the second stream is not
            // required.
            for (int i = 0; i < 8 && !server.paths.containsAll(Arrays.asList("/a.png", "/a.mp3")); i++) {
                server.await(server.paths.size() + 1);
            }
            assertTrue(server.paths.contains("/a.png"));
            int stream = server.paths.indexOf("/a.mp3");
            assertTrue(stream >= 0);
            // The stream request is matched by index, so the headers checked belong to that
            // request.
            assertEquals("Android (Linux;Android 8.1.0)", server.headers.get(stream).get("User-Agent").get(0));
            service.destroy();
        }
    }

    @Test
    public void anEmptyRadiosNodeShowsOnlyTheLoaderRow() {
        MainActivity activity = radioSection("{}", true);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.picker)).getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals(LiveRadioAdapter.TYPE_LOADER, adapter.getItemViewType(0));
    }

    /**
     * With never_repeat_alert false, a tap starts no service and shows the fees_data dialog. The
     * positive button stores the flag as true and then starts the service for Radio A.
     */
    @Test
    public void onMobileDataTheTapAsksFirstAndAlwaysSavesTheChoiceAndPlays() {
        MainActivity activity = radioSection("{'a': {'name': 'Radio A', 'streams': [{'link': 'http://127.0.0.1:9/a.mp3'}]}}", false);
        tap(activity, 0);
        assertNull(shadowOf(app).getNextStartedService());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fees_data), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("never_repeat_alert", false));
        assertEquals("Radio A", ((Radio) shadowOf(app).getNextStartedService().getSerializableExtra(RadioPlayerActivity.RADIO_EXTRA)).getName());
    }

    /**
     * A FORCED stream is started as an activity for result with its link as the intent data, and
     * no RadioService is started.
     */
    @Test
    public void forcedStreamOpensOnlyItsTab() {
        MainActivity activity = radioSection("{'a': {'name': 'Forced', 'streams': [{'link': 'https://forced.example/r', 'status': 'FORCED'}]}}", true);
        tap(activity, 0);
        assertEquals("https://forced.example/r", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
