/*
 * Drives the replay screens under Robolectric against JSON-seeded Firebase data. Each test either
 * opens a MainActivity section through its menu, or builds ProgramActivity or a view model
 * directly, then reads the RecyclerView rows and tabs that result. Some tests push values straight
 * into view-model LiveData, or write to the database after a model has moved on or been cleared,
 * to find which source the screen or model still follows. Item clicks are checked through the next
 * started PlayVideoDetailsActivity intent and the url of the News it carries.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.model.Video;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.aldavex.liveengine.viewmodel.ProgramViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** Replay programmes and replay shows. */
@RunWith(RobolectricTestRunner.class)
public class ReplaysTest {

    /**
     * The replay keys are the channel titles in lower case. Magazine's video has order 1 and
     * journal's has order 2, and the tab test expects magazine first even though Watania 1's
     * channel is listed first.
     */
    private static final String SHOWS = "{'channels-live-v2': {'a': {'title': 'Watania 1'}, 'b': {'title': 'Nessma'}},"
            + " 'replays': {'watania 1': {'journal': {'v1': {'title': 'Journal du soir', 'url': 'http://r/1', 'order': 2}}},"
            + " 'nessma': {'magazine': {'v3': {'title': 'Magazine du soir', 'url': 'http://r/3', 'order': 1}}}}}";

    /**
     * Set by section, so a later pause and resume acts on the same MainActivity; it is null until
     * section runs.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The database is seeded before the activity is built. One idle runs setup's posted work
     * before the menu click, and the 1000 ms advance lets the chosen section's delayed work
     * finish.
     */
    private MainActivity section(String json, int menuItem) {
        TestData.database(json);
        // Sets both preference flags to true before the activity exists.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial_shown", true).putBoolean("drag_and_drop_dialog_shown", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestData.idle();
        shadowOf(main).clickMenuItem(menuItem);
        TestData.idleFor(1000);
        return main;
    }

    /**
     * Throws NullPointerException if no view holder is bound at that position, for example a row
     * that was never laid out.
     */
    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CharSequence text(RecyclerView list, int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText();
    }

    /**
     * Returns a one-video LinkedList, the element type of the view models' LiveData values, so the
     * result can be put straight into them.
     */
    private static LinkedList<Video> videos(String title, int order) {
        Video video = new Video();
        video.setTitle(title);
        video.setOrder(order);
        return new LinkedList<>(Arrays.asList(video));
    }

    /**
     * Consumes the shadow's next started activity, so a second call sees the one after it, and
     * fails unless it is PlayVideoDetailsActivity.
     */
    private static String openedUrl(ShadowActivity activity) {
        Intent details = activity.getNextStartedActivity();
        assertEquals(PlayVideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        return ((News) details.getSerializableExtra("news")).getUrl();
    }

    /** Writes a value into the database stand-in, as another client would. */
    private static void write(String path, Object value) {
        // The handler overwrites whatever is at path with value and always reports success;
        // onComplete ignores the outcome.
        FirebaseDatabase.getInstance().getReference(path).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                data.setValue(value);
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        // Runs main-looper work so that listeners still attached to path get the change before the
        // caller asserts.
        TestData.idle();
    }

    @Test
    public void programmesSortedByOrderOpenTheirLast100Videos() {
        StringBuilder videos = new StringBuilder();
        for (int i = 0; i <= 100; i++) {
            videos.append(String.format("%s'v%03d': {'title': 'Video %d', 'url': 'http://r/%d'}", i > 0 ? ", " : "", i, i, i));
        }
        // Journal has order 2 and Magazine order 1, so Magazine sits at grid position 0; only
        // magazine has videos.
        MainActivity main = section("{'replays-tv': {'0': {'identifier': 'prog/journal', 'title': 'Journal', 'order': 2},"
                + " '1': {'identifier': 'prog/magazine', 'title': 'Magazine', 'order': 1}},"
                + " 'prog': {'magazine': {" + videos + "}}}", R.id.menu_replays);
        RecyclerView grid = main.findViewById(R.id.live_tv_recycler);
        assertEquals("Journal", text(grid, 1, R.id.replayButton));
        item(grid, 0).findViewById(R.id.replayButton).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, opened.requestCode);
        assertEquals("Magazine", ((ReplayProgram) opened.intent.getSerializableExtra("Program")).getTitle());

        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, opened.intent).setup().get();
        TestData.idleFor(100);
        RecyclerView list = program.findViewById(R.id.showRecycler);
        // Of the 101 videos only 100 rows appear and the first is Video 1, so v000 is the one left
        // out.
        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("Video 1", text(list, 0, R.id.showItemTitle));
        item(list, 0).performClick();
        assertEquals("http://r/1", openedUrl(shadowOf(program)));
    }

    @Test
    public void programmeListStillUpdatesAfterAPause() {
        TestData.database("{}");
        ReplayProgram programme = new ReplayProgram();
        programme.setIdentifier("prog/magazine");
        ActivityController<ProgramActivity> controller = Robolectric.buildActivity(ProgramActivity.class,
                new Intent().putExtra(ProgramActivity.KEY_PROGRAM, programme)).setup();
        // The pause and resume cycle checks that the list observer still delivers once the
        // activity is resumed.
        controller.pause().resume();
        // ViewModelProviders.of on the same activity returns the activity-scoped model that the
        // screen observes; the database is empty, so only this value fills the list.
        ViewModelProviders.of(controller.get()).get(ProgramViewModel.class).getProgramVideoLiveData().setValue(videos("Video 7", 0));
        TestData.idle();
        assertEquals("Video 7", text(controller.get().findViewById(R.id.showRecycler), 0, R.id.showItemTitle));
    }

    @Test
    public void programmeScreenWithoutProgrammeStaysBare() {
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        // Without the KEY_PROGRAM extra, no fragment is added to the container.
        assertNull(program.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void replayShowsOfEveryChannelMakeOrderedTabs() {
        MainActivity main = section(SHOWS, R.id.menu_replay_shows);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("magazine", tabs.getTabAt(0).getText());
        assertEquals("journal", tabs.getTabAt(1).getText());
        RecyclerView list = main.findViewById(R.id.showRecycler);
        assertEquals("Magazine du soir", text(list, 0, R.id.showItemTitle));
        item(list, 0).performClick();
        assertEquals("http://r/3", openedUrl(shadowOf(main)));
    }

    @Test
    public void programOpenedAfterAnotherNoLongerGetsTheFirstOnesList() {
        TestData.database("{'prog': {'a': {'v1': {'title': 'A1'}}, 'b': {'v2': {'title': 'B1'}}}}");
        ProgramViewModel model = new ProgramViewModel(RuntimeEnvironment.getApplication());
        // Switches from prog/a to prog/b. The later write changes only prog/a, so B1 staying first
        // shows that the prog/a listener no longer feeds this LiveData.
        model.retrieveProgramShowVideo("prog/a");
        model.retrieveProgramShowVideo("prog/b");
        write("prog/a/v1/title", "A2");
        assertEquals("B1", model.getProgramVideoLiveData().getValue().get(0).getTitle());
    }

    @Test
    public void clearedMainViewModelNoLongerFollowsChannelsOrShows() {
        TestData.database("{'channels-live-v2': {'a': {'title': 'Nessma'}}, 'replays': {'nessma': {'magazine': {'v3': {'title': 'M1'}}}}}");
        ViewModelStore store = new ViewModelStore();
        MainViewModel model = new ViewModelProvider(store, new ViewModelProvider.AndroidViewModelFactory(RuntimeEnvironment.getApplication()))
                .get(MainViewModel.class);
        // Lets the initial channel and show values load before the store is cleared.
        TestData.idle();
        // ViewModelStore.clear calls onCleared on the model; the two writes after it must leave
        // Nessma and M1 in place.
        store.clear();
        write("channels-live-v2/a/title", "Nessma TV");
        write("replays/nessma/magazine/v3/title", "M2");
        assertEquals("Nessma", model.getChannelsLiveData().getValue().get(0).getTitle());
        assertEquals("M1", model.getChannelShowsLiveData().getValue().get("magazine").get(0).getTitle());
    }

    @Test
    public void replayShowTabsAndListsFollowTheLatestShowsAfterAPause() throws InterruptedException {
        MainActivity main = section(SHOWS, R.id.menu_replay_shows);
        controller.pause().resume();
        MutableLiveData<HashMap<String, LinkedList<Video>>> shows = ViewModelProviders.of(main).get(MainViewModel.class).getChannelShowsLiveData();
        // Copies the current map so that the new value is a distinct object; magazine is then
        // replaced and a flash show added.
        HashMap<String, LinkedList<Video>> first = new HashMap<>(shows.getValue());
        first.put("magazine", videos("Magazine de midi", 1));
        first.put("flash", videos("Flash info", 1));
        shows.setValue(first);
        TestData.idle();
        assertEquals("Magazine de midi", text(main.findViewById(R.id.showRecycler), 0, R.id.showItemTitle));
        HashMap<String, LinkedList<Video>> second = new HashMap<>(first);
        second.put("bulletin", videos("Bulletin", 3));
        // Adds bulletin with order 3, taking the tab count from 3 to 4 with bulletin last, at
        // index 3.
        shows.setValue(second);
        Thread.sleep(500); // the 500 ms check reads the wall clock, which idleFor does not move
        TestData.idleFor(1000);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("bulletin", tabs.getTabAt(3).getText());
        ViewPager pager = main.findViewById(R.id.viewPager);
        List<CharSequence> shown = new ArrayList<>();
        // ViewPager keeps only the current page and its neighbours as children, so the loop
        // searches every attached page for Flash info instead of a fixed index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(text(pager.getChildAt(i).findViewById(R.id.showRecycler), 0, R.id.showItemTitle));
        }
        assertTrue(shown.toString(), shown.contains("Flash info"));
    }
}
