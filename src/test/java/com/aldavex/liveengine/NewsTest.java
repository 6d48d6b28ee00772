/*
 * Covers the news section of MainActivity, the details screen PlayVideoDetailsActivity and the
 * voice search AsrAnalyseActivity. newsSection builds the main screen with the tutorial already
 * dismissed and opens the news item; value reads a Firebase node through a one-time listener;
 * favourites opens the Room bookmark table and checks that the test link is absent. Bookmark
 * writes complete outside the test thread, so tests poll with await before they assert. The shared
 * NEWS data has two category keys with one item each.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** News section, details screen, news search. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The Sport title holds both words the search test speaks, while the Actualites title holds
     * neither of them.
     */
    private static final String NEWS = "{'news': {'Actualites': {'n1': {'id': 'n1', 'title': 'Budget adopte', 'url': 'http://n/1'}},"
            + " 'Sport': {'n3': {'id': 'n3', 'title': 'Derby de Tunis ce soir', 'url': 'http://n/3'}}}}";

    /**
     * Advances the looper by 1000 ms so that tabs and lists exist before the test reads them. The
     * overload that takes JSON skips this wait, which lets a test change the data before the first
     * layout.
     */
    private MainActivity newsSection() {
        MainActivity main = newsSection(NEWS);
        TestData.idleFor(1000);
        return main;
    }

    /**
     * Both tutorial flags are set to true so that no overlay covers the news screen.
     */
    private MainActivity newsSection(String json) {
        TestData.database(json);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorial_shown", true).putBoolean("drag_and_drop_dialog_shown", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        shadowOf(main).clickMenuItem(R.id.menu_news);
        return main;
    }

    /**
     * Idles for 100 ms first so that the row is laid out; otherwise the view holder lookup returns
     * null and the call fails.
     */
    private static View item(RecyclerView list, int position) {
        TestData.idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about five seconds, and returns silently on
     * timeout, so every caller asserts the condition again afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            TestData.idle();
        }
    }

    /**
     * The one-element array lets the anonymous listener hand back the value. It stays null unless
     * the listener fires during the idle call.
     */
    private static Object value(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestData.idle();
        return value[0];
    }

    /**
     * Opens the Room database named app_database, from which the tests read the bookmarks the
     * screens store; allowMainThreadQueries lets the test query on its own thread. It fails at
     * once if the test link is already stored.
     */
    private static AppDatabase favourites() {
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "app_database")
                .allowMainThreadQueries().build();
        assertTrue(db.newsDao().loadAllByIds("http://n/1").isEmpty());
        return db;
    }

    /**
     * There is one tab per news key, in the data's key order, and the first page lists the single
     * Actualites item. Tapping that item starts the details screen with the item passed as the
     * serializable news extra.
     */
    @Test
    public void newsSectionMakesOneTabPerKeyAndATapOpensTheDetails() {
        MainActivity main = newsSection();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Actualites", tabs.getTabAt(0).getText());
        assertEquals("Sport", tabs.getTabAt(1).getText());
        RecyclerView list = main.findViewById(R.id.showRecycler);
        assertEquals(1, list.getAdapter().getItemCount());
        item(list, 0).findViewById(R.id.mainAdapterVideosLatest_container).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("n1", ((News) details.getSerializableExtra("news")).getId());
    }

    /**
     * The replace call closes the Sport node and adds a Monde node, giving three keys. The test
     * then adds an Economie list straight into the LiveData map, so four tabs are expected, and it
     * checks that some page created by the pager shows the new item first.
     */
    @Test
    public void newsTabsAndPagesFollowAShowAddedRightAfterTheFirstList() throws InterruptedException {
        MainActivity main = newsSection(NEWS.replace("}}}}", "}}, 'Monde': {'n4': {'id': 'n4', 'title': 'Election au Chili'}}}}"));
        MutableLiveData<HashMap<String, LinkedList<News>>> news = ViewModelProviders.of(main).get(MainViewModel.class).getNewsLiveData();
        News economy = new News();
        economy.setTitle("Croissance en hausse");
        news.getValue().put("Economie", new LinkedList<>(Arrays.asList(economy)));
        // Setting the same map instance again is what notifies the observers; changing the map
        // alone does not.
        news.setValue(news.getValue());
        Thread.sleep(300); // the 300 ms check reads the wall clock, which idleFor does not move
        TestData.idleFor(1000);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager pager = main.findViewById(R.id.viewPager);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add(((TextView) item(pager.getChildAt(i).findViewById(R.id.showRecycler), 0).findViewById(R.id.mainAdapterVideosLatest_title)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("Croissance en hausse"));
    }

    /**
     * Opening the details screen loads the link in the WebView and raises the stored count from 41
     * to 42. Share opens a chooser that wraps a SEND intent containing the link. The bookmark item
     * stores the news; a second instance shows it as checked and getNewsFav emits it, and a
     * further tap removes it.
     */
    @Test
    public void detailsScreenLoadsCountsSharesAndBookmarks() throws InterruptedException {
        TestData.database("{'news': {'n1': {'viewCount': 41}}}");
        AppDatabase db = favourites();
        News news = new News();
        news.setId("n1");
        news.setTitle("Budget adopte");
        news.setUrl("http://n/1");
        PlayVideoDetailsActivity details = Robolectric.buildActivity(PlayVideoDetailsActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        TestData.idle();
        assertEquals("http://n/1", shadowOf((WebView) details.findViewById(R.id.new_details_web_view)).getLastLoadedUrl());
        assertEquals(42L, value("news/n1/viewCount"));

        shadowOf(details).clickMenuItem(R.id.menu_action_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://n/1"));

        shadowOf(details).clickMenuItem(R.id.menu_action_fav);
        await(() -> !db.newsDao().loadAllByIds("http://n/1").isEmpty());
        assertEquals("Budget adopte", db.newsDao().loadAllByIds("http://n/1").get(0).getTitle());

        PlayVideoDetailsActivity again = Robolectric.buildActivity(PlayVideoDetailsActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        TestData.idle();
        // The menu is inflated into a RoboMenu by hand so that the checked state of the bookmark
        // item can be read.
        RoboMenu menu = new RoboMenu(again);
        again.onCreateOptionsMenu(menu);
        MenuItem bookmark = menu.findItem(R.id.menu_action_fav);
        await(bookmark::isChecked);
        assertTrue(bookmark.isChecked());
        MainViewModel viewModel = ViewModelProviders.of(again).get(MainViewModel.class);
        List<List<News>> favourites = new ArrayList<>();
        // observeForever has no lifecycle owner, so every emission is collected until the test
        // ends.
        viewModel.getNewsFav().observeForever(favourites::add);
        await(() -> !favourites.isEmpty());
        assertEquals("http://n/1", favourites.get(0).get(0).getUrl());

        shadowOf(again).clickMenuItem(R.id.menu_action_fav);
        await(() -> db.newsDao().loadAllByIds("http://n/1").isEmpty());
        assertTrue(db.newsDao().loadAllByIds("http://n/1").isEmpty());
    }

    /**
     * A news node with no viewCount gets a count of 1 on its first view.
     */
    @Test
    public void detailsScreenCountsTheFirstViewOfANewsWithoutCount() {
        TestData.database("{'news': {'n2': {'title': 'Meteo'}}}");
        News news = new News();
        news.setId("n2");
        news.setUrl("http://n/2");
        Robolectric.buildActivity(PlayVideoDetailsActivity.class, new Intent().putExtra("news", news)).setup();
        TestData.idle();
        assertEquals(1L, value("news/n2/viewCount"));
    }

    /**
     * Without a news extra, the screen finishes during setup.
     */
    @Test
    public void detailsScreenWithoutNewsCloses() {
        assertTrue(Robolectric.buildActivity(PlayVideoDetailsActivity.class).setup().get().isFinishing());
    }

    /**
     * The share text of a list row is the title, a newline, then the link. The bookmark button
     * toggles: the first click stores the row with id n1 and the second removes it.
     */
    @Test
    public void listBookmarkAndShareButtons() throws InterruptedException {
        AppDatabase db = favourites();
        MainActivity main = newsSection();
        View item = item(main.findViewById(R.id.showRecycler), 0);
        item.findViewById(R.id.main_adapter_video_latest_share).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Budget adopte\nhttp://n/1", send.getStringExtra(Intent.EXTRA_TEXT));
        item.findViewById(R.id.main_adapter_video_latest_bookmark).performClick();
        await(() -> !db.newsDao().loadAllByIds("http://n/1").isEmpty());
        assertEquals("n1", db.newsDao().loadAllByIds("http://n/1").get(0).getId());
        item.findViewById(R.id.main_adapter_video_latest_bookmark).performClick();
        await(() -> db.newsDao().loadAllByIds("http://n/1").isEmpty());
        assertTrue(db.newsDao().loadAllByIds("http://n/1").isEmpty());
    }

    /**
     * With speechService true, a ResolveInfo is registered for ACTION_RECOGNIZE_SPEECH so that the
     * package manager reports a speech recognizer; without it the search screen finds none.
     */
    private AsrAnalyseActivity search(Intent intent, boolean speechService) {
        if (speechService) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "speech";
            info.activityInfo.name = "Recognizer";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
        }
        return Robolectric.buildActivity(AsrAnalyseActivity.class, intent).setup().get();
    }

    /**
     * The phrase differs from the title in both case and word order yet still matches it, and the
     * Actualites item is not listed, so exactly one result shows. Tapping it opens the details
     * screen for n3.
     */
    @Test
    public void searchListsTheNewsWhoseTitlesHaveTheSpokenWords() {
        MainActivity main = newsSection();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_view).getVisibility());
        main.findViewById(R.id.search_view).performClick();
        AsrAnalyseActivity search = search(shadowOf(main).getNextStartedActivity(), true);
        ShadowActivity.IntentForResult speech = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        ArrayList<String> words = new ArrayList<>(Arrays.asList("tunis DERBY"));
        shadowOf(search).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
        TestData.idle();
        RecyclerView list = search.findViewById(R.id.search_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        item(list, 0).findViewById(R.id.mainAdapterVideosLatest_container).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayVideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("n3", ((News) details.getSerializableExtra("news")).getId());
    }

    /**
     * Without a recognizer, the screen finishes and shows the speech_unavailable toast. With one,
     * a cancelled recognition result also finishes it.
     */
    @Test
    public void searchClosesWithoutSpeechServiceOrAnswer() {
        TestData.database(NEWS);
        AsrAnalyseActivity search = search(null, false);
        assertTrue(search.isFinishing());
        assertEquals(search.getString(R.string.speech_unavailable), ShadowToast.getTextOfLatestToast());
        search = search(null, true);
        assertFalse(search.isFinishing());
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(search.isFinishing());
    }
}
