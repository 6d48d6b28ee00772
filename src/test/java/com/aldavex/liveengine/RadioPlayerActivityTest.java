package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.Stream;
import com.aldavex.liveengine.player.RadioPlayerActivity;
import com.aldavex.liveengine.service.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Radio grid (RadioFragment, RadioAdapter) and radio player (RadioPlayerActivity, RadioService). */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerActivityTest {

    private final LiveApplication app = (LiveApplication) RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(20);
            TestData.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            TestData.idleFor(10);
        }
    }

    /** Four seconds of 8-bit mono 8 kHz PCM as a WAV file, every byte ASCII. */
    private static String wav() {
        byte[] b = new byte[44 + 0x7F00];
        Arrays.fill(b, (byte) 0x40);
        System.arraycopy(("RIFF\u0024\u007f\0\0WAVEfmt \u0010\0\0\0\u0001\0\u0001\0\u0040\u001f\0\0\u0040\u001f\0\0"
                + "\u0001\0\u0008\0data\0\u007f\0\0").getBytes(StandardCharsets.US_ASCII), 0, b, 0, 44);
        return new String(b, StandardCharsets.US_ASCII);
    }

    private RecyclerView radioGrid(String radios) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial_shown", true)
                .putBoolean("drag_and_drop_dialog_shown", true).commit();
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("countryEdit", "France").commit();
        TestData.database("{'radios': " + radios + "}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_radios);
        TestData.idle();
        return activity.findViewById(R.id.radio_recycler);
    }

    /** Opens the player and returns the intent with which it bound the radio to RadioService. */
    private Intent openPlayer(Intent open, RadioPlayerActivity[] player) throws InterruptedException {
        player[0] = Robolectric.buildActivity(RadioPlayerActivity.class, open).setup().get();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent bind = shadowOf(app).getNextStartedService();
        assertEquals(((Radio) open.getSerializableExtra(RadioPlayerActivity.RADIO_EXTRA)).getName(),
                ((Radio) bind.getSerializableExtra(RadioPlayerActivity.RADIO_EXTRA)).getName());
        return bind;
    }

    private static int playIcon(RadioPlayerActivity player) {
        return shadowOf(((ImageButton) player.findViewById(R.id.playTrigger)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridOpensThePlayerWhosePlayButtonTogglesTheService() throws Exception {
        try (TestData.Server server = new TestData.Server(200, wav())) {
            RecyclerView grid = radioGrid("{'a': {'name': 'Radio DE', 'country': 'Germany', 'streams': [{'link': 'http://x/de'}]},"
                    + " 'b': {'name': 'Radio FR', 'country': 'France', 'logo': '" + server.url("/logo.png") + "',"
                    + " 'streams': [{'link': '" + server.url("/fr.wav") + "'}]}}");
            assertEquals(1, grid.getAdapter().getItemCount());
            RecyclerView.ViewHolder item = grid.findViewHolderForAdapterPosition(0);
            assertEquals("Radio FR", ((TextView) item.itemView.findViewById(R.id.channelName)).getText().toString());
            item.itemView.performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(RadioPlayerActivity.class.getName(), open.getComponent().getClassName());
            RadioPlayerActivity[] player = new RadioPlayerActivity[1];
            ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, openPlayer(open, player))
                    .create().startCommand(0, 1);
            waitFor(() -> playIcon(player[0]) == R.drawable.ic_pause_black);
            assertEquals(R.drawable.ic_pause_black, playIcon(player[0]));
            assertTrue(server.paths.contains("/fr.wav"));
            player[0].findViewById(R.id.playTrigger).performClick();
            TestData.idle();
            assertEquals(R.drawable.ic_play_arrow_black, playIcon(player[0]));
            service.destroy();
        }
    }

    @Test
    public void radioWithoutStreamsShowsTheDialog() {
        RecyclerView grid = radioGrid("{'a': {'name': 'Radio Tous', 'country': 'ALL'}}");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Nous sommes entrain de mettre à jour les liens de streaming, merci pour votre support",
                message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void errorRetriesOnPlayAndTheNotificationReopensThePlayerWhoseNoStopsTheService() throws Exception {
        try (TestData.Server server = new TestData.Server(200, "")) {
            Radio radio = new Radio();
            radio.setName("Radio FR");
            radio.setLogo(server.url("/logo.png"));
            Stream stream = new Stream();
            stream.setLink(server.url("/fr.mp3"));
            radio.setStreams(Collections.singletonList(stream));
            RadioPlayerActivity[] player = new RadioPlayerActivity[1];
            Intent open = new Intent(app, RadioPlayerActivity.class).putExtra(RadioPlayerActivity.RADIO_EXTRA, radio);
            ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, openPlayer(open, player))
                    .create().startCommand(0, 1);
            waitFor(() -> "No Stream".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("No Stream", ShadowToast.getTextOfLatestToast());
            player[0].findViewById(R.id.playTrigger).performClick();
            waitFor(() -> Collections.frequency(server.paths, "/fr.mp3") == 2);
            assertEquals(2, Collections.frequency(server.paths, "/fr.mp3"));

            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(RadioPlayerActivity.class.getName(), reopen.getComponent().getClassName());
            assertTrue(reopen.getBooleanExtra("COME_NOTIF", false));
            openPlayer(reopen, player);
            player[0].onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestData.idle();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(RadioService.ACTION_STOP, stop.getAction());
            service.withIntent(stop).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertNull(shadowOf(service.get()).getLastForegroundNotification());
            service.destroy();
        }
    }

    @Test
    public void logoTaskWhosePlayerIsGoneEndsQuietly() throws Exception {
        RadioPlayerActivity.LoadBitmapAsynctask task = new RadioPlayerActivity.LoadBitmapAsynctask(null);
        assertNull(task.execute().get(5, TimeUnit.SECONDS));
        TestData.idle();
    }
}
