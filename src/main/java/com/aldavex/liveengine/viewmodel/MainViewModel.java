/*
 * Loads the app's live content from Firebase Realtime Database into LiveData for the UI to
 * observe. The constructor attaches value listeners on config, program-tv, channels-live-v2,
 * replays-tv and radios, plus a child listener on news. Each channel update then attaches one
 * child listener under replays for every channel title not seen before. Every listener is recorded
 * with its query so that onCleared can detach them all. channelDataMerger republishes
 * channelsLiveData unchanged, and favourite news and videos come from Room LiveData queries on a
 * database named app_database.
 */
package com.aldavex.liveengine.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.Channel;
import com.aldavex.liveengine.model.Config;
import com.aldavex.liveengine.model.NativeAdRemoteParams;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.model.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds app-wide LiveData fed by Firebase Realtime Database listeners that are attached in the
 * constructor and removed in onCleared, plus favourites read from Room.
 */
public class MainViewModel extends AndroidViewModel {

    /**
     * Holds only the channels left visible after the filtering in the channels listener;
     * channelDataMerger forwards this same list.
     */
    private MutableLiveData<List<Channel>> channelsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Channel>> channelsReplayLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Radio>> radiosLiveData = new MutableLiveData<>();
    private MutableLiveData<Config> configLiveData = new MutableLiveData<>();


    /**
     * The popular news, latest news and latest video holders are created on the first call of
     * their getters and are null before that, so read them only through those getters.
     */
    private MutableLiveData<List<News>> newsPopularLiveData;
    private MutableLiveData<LinkedHashMap<String, News>> newsLatestLiveData;
    private MutableLiveData<List<Video>> videoTeamLiveData;
    private MutableLiveData<List<News>> newsTeamLiveData;
    private MutableLiveData<LinkedHashMap<String, Video>> videoLatestLiveData;
    private MediatorLiveData<List<Channel>> channelDataMerger = new MediatorLiveData<>();
    /**
     * Keyed by the child key under replays/<channel>; each value is the full video list for that
     * key, rebuilt on every add or change event.
     */
    private MutableLiveData<HashMap<String, LinkedList<Video>>> channelShowsLiveData = new MutableLiveData<>();
    /**
     * Keyed by the child key of news; each value is one LinkedList of News, in the order the
     * snapshot returns the children.
     */
    private MutableLiveData<HashMap<String, LinkedList<News>>> newsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ReplayProgram>> replaysTvLiveData = new MutableLiveData<>();
    private MutableLiveData<LinkedList<Video>> programVideoLiveData = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, String>> programTVLiveData = new MutableLiveData<>();
    private MutableLiveData<LinkedList<News>> searchNewsLiveData = new MutableLiveData<>();
    /**
     * Titles that already have a replays listener. Set.add returns false for a repeated title, so
     * a channel present in every update gets its listener only once. Titles are never removed, so
     * a channel that drops out keeps its listener until onCleared.
     */
    private Set<String> showChannels = new HashSet<>();
    // Every Firebase listener attached here, with the query it listens on, for onCleared.
    private final Map<ValueEventListener, Query> valueListeners = new HashMap<>();
    private final Map<ChildEventListener, Query> childListeners = new HashMap<>();


    /**
     * Saved scroll states for the news and video lists; a ViewModel outlives activity recreation,
     * so a screen can restore its position after a rotation.
     */
    private Parcelable popularNewsScrollPosition;
    private Parcelable latestNewsScrollPosition;
    private Parcelable videosScrollPosition;

    /**
     * Room LiveData for favourites. These are null until associateRoomLiveData runs, and the
     * getters return an empty LiveData in that case.
     */
    private LiveData<List<News>> newsFav;
    private LiveData<List<Video>> videosFav;

    private AppDatabase db;


    public MainViewModel(@NonNull Application application) {
        super(application);


        if (NativeAdRemoteParams.getInstance() != null && NativeAdRemoteParams.getInstance().getAdType().equals("ADMOB")) {
            NativeAdRemoteParams.getInstance().isShow();
        }

        retrieveFirebaseData();
        // A MediatorLiveData observes its sources only while it has active observers of its own.
        // While it does, each channel list passes through unchanged, including a list that was
        // already set when an observer arrives.
        channelDataMerger.addSource(channelsLiveData, channelDataMerger::setValue);
        retrieveNews();
        initRoom();
    }

    /**
     * Builds Room on the file app_database. With fallbackToDestructiveMigration, a schema version
     * that has no migration drops and recreates the tables, which loses stored favourites.
     * ProgramViewModel builds a separate instance on the same file name.
     */
    private void initRoom() {
        db = Room
                .databaseBuilder(getApplication(), AppDatabase.class, "app_database")
                .fallbackToDestructiveMigration()
                .build();
        associateRoomLiveData();
    }

    /**
     * Public, so it can be called again. Each call fetches new LiveData objects from the DAOs, and
     * observers attached to the earlier objects stay on those.
     */
    public void associateRoomLiveData() {
        newsFav = db.newsDao().getAll();
        videosFav = db.videosDao().getAll();
    }

    /**
     * Each call attaches five more value listeners, so repeated calls produce duplicate updates
     * until onCleared. Each listener is stored in valueListeners under the listener object that
     * addValueEventListener hands back.
     */
    public void retrieveFirebaseData() {


        DatabaseReference configRef = FirebaseDatabase.getInstance().getReference("config");
        valueListeners.put(configRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A snapshot that fails to map is logged, and the previous config stays
                // published. An absent node publishes null.
                try {
                    Config config = dataSnapshot.getValue(Config.class);
                    configLiveData.setValue(config);
                } catch (Exception e) {
                    Log.w("MainViewModel", "config not read", e);
                }
            }

            // A cancelled config listener leaves the last published config in place.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }), configRef);
        DatabaseReference programTvRef = FirebaseDatabase.getInstance().getReference("program-tv");
        valueListeners.put(programTvRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A new map is built for each update, so keys deleted from program-tv
                        // disappear. Each value is stored in its toString form, so a nested node
                        // yields a Map's string rather than plain text.
                        HashMap<String, String> hashMapProgramTV = new HashMap<String, String>();
                        // An exception in the loop is swallowed without a log, and the previous
                        // map stays published.
                        try {
                            for (DataSnapshot programSnapshot : dataSnapshot.getChildren()) {
                                hashMapProgramTV.put(programSnapshot.getKey(), programSnapshot.getValue().toString());
                            }
                            programTVLiveData.setValue(hashMapProgramTV);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }), programTvRef);

        DatabaseReference channelsReference = FirebaseDatabase.getInstance().getReference("channels-live-v2");
        valueListeners.put(channelsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    List<Channel> list = new ArrayList<>();
                    // A child that maps to null is skipped. Any exception stops the loop and
                    // discards the whole list for this update, with a warning in the log.
                    for (DataSnapshot channelSnapshot : dataSnapshot.getChildren()) {
                        Channel channel = channelSnapshot.getValue(Channel.class);

                        // Channels of type playstore or referer are forced visible, whatever their
                        // hidden flag says.
                        if (channel != null && channel.getType() != null && channel.getType().equals("playstore")) {
                            channel.setHidden("false");
                        }

                        if (channel != null && channel.getType() != null && channel.getType().equals("referer")) {
                            channel.setHidden("false");
                        }

                        // A channel whose requireUnlock is the string true becomes visible only
                        // when the default preferences hold privilegeUser as true; otherwise its
                        // own hidden flag decides.
                        if (channel != null && channel.getRequireUnlock().equals(Boolean.TRUE.toString())) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                            if (preferences.getBoolean("privilegeUser", false)) {
                                channel.setHidden("false");
                            }
                        }

                        // hidden is compared case-sensitively with the string true, so null, false
                        // and TRUE all keep the channel. Example: hidden TRUE on a live channel is
                        // listed, and hidden true on a referer channel is listed because the
                        // referer rule reset it to false.
                        if (channel != null && !Boolean.TRUE.toString().equals(channel.getHidden())) {
                            list.add(channel);
                        }

                    }
                    // The list is published before the replays listeners are attached. A null
                    // title makes toLowerCase throw inside retrieveChannelShowVideo; that lands in
                    // the catch below after publication and skips the remaining titles for this
                    // update.
                    channelsLiveData.setValue(list);
                    for (Channel channel : list) if (showChannels.add(channel.getTitle())) retrieveChannelShowVideo(channel.getTitle());

                } catch (Exception e) {
                    Log.w("MainViewModel", "channels not read", e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only a cancelled channels listener tells the user, with a short toast asking
                // them to check the internet connection; the other listeners fail silently.
                Toast.makeText(getApplication().getApplicationContext(), "Merci de vérifier votre connexion internet",
                        Toast.LENGTH_SHORT).show();
            }
        }), channelsReference);

        DatabaseReference replaysReference = FirebaseDatabase.getInstance().getReference("replays-tv");
        valueListeners.put(replaysReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Rebuilt from scratch on each update and sorted ascending by order. Example:
                    // orders 3, 1, 2 are published as 1, 2, 3.
                    List<ReplayProgram> replays = new ArrayList<>();

                    for (DataSnapshot programSnapshot : dataSnapshot.getChildren()) {
                        ReplayProgram replayProgram = programSnapshot.getValue(ReplayProgram.class);
                        replays.add(replayProgram);
                    }
                    // With two or more entries, a child that maps to null makes the comparator
                    // throw. The exception is swallowed and nothing is published for that update.
                    Collections.sort(replays, new Comparator<ReplayProgram>() {
                        @Override
                        public int compare(ReplayProgram first, ReplayProgram second) {
                            return first.getOrder() - second.getOrder();
                        }
                    });
                    // Unlike the setValue calls in the other listeners, postValue hands the list
                    // to the main thread asynchronously. If several posts happen before it runs,
                    // only the last one is delivered.
                    replaysTvLiveData.postValue(replays);


                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }), replaysReference);

        Log.d("load radios", "fetch radio");
        DatabaseReference radiosReference = FirebaseDatabase.getInstance().getReference("radios");
        valueListeners.put(radiosReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    List<Radio> list = new ArrayList<Radio>();
                    // Each child is mapped twice, once for the list and once for the debug log. A
                    // child that maps to null throws in the log call, so the whole update is
                    // dropped without a log.
                    for (DataSnapshot radioSnapshot : dataSnapshot.getChildren()) {
                        Radio radio = radioSnapshot.getValue(Radio.class);
                        list.add(radio);
                        Log.d("load radios", "load radio " + radioSnapshot.getValue(Radio.class).getName());
                    }
                    radiosLiveData.setValue(list);
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }), radiosReference);


    }

    /**
     * Listens under replays/<channelName in lower case>. Each call adds another listener, kept until
     * onCleared. All channels share one map keyed by child key, so entries from earlier channels
     * remain. A null channelName throws to the caller.
     */
    public void retrieveChannelShowVideo(String channelName) {

        // Example: a title News One listens on replays/news one.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("replays" + "/" + channelName.toLowerCase());
        childListeners.put(databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // The current map is changed in place and set again, so every observer
                    // receives the same instance. Observers are still notified, because setValue
                    // dispatches even when the reference is unchanged.
                    HashMap<String, LinkedList<Video>> map = channelShowsLiveData.getValue();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    String key = dataSnapshot.getKey();
                    LinkedList<Video> list = new LinkedList<>();
                    for (DataSnapshot videoSnapshot : dataSnapshot.getChildren()) {
                        Video video = videoSnapshot.getValue(Video.class);
                        list.add(video);
                    }
                    // A show key already present, whether from this channel or another, is
                    // replaced by the latest list.
                    map.put(key, list);
                    channelShowsLiveData.setValue(map);
                } catch (Exception e) {
                }
            }

            // A change event carries the whole child, so the list for that key is rebuilt rather
            // than patched.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    HashMap<String, LinkedList<Video>> map = channelShowsLiveData.getValue();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    String key = dataSnapshot.getKey();
                    LinkedList<Video> list = new LinkedList<>();
                    for (DataSnapshot videoSnapshot : dataSnapshot.getChildren()) {
                        Video video = videoSnapshot.getValue(Video.class);
                        list.add(video);
                    }
                    map.put(key, list);
                    channelShowsLiveData.setValue(map);
                } catch (Exception e) {

                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    HashMap<String, LinkedList<Video>> map = channelShowsLiveData.getValue();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    // Because the map is shared, a removal under one channel also drops a key of
                    // the same name that came from another channel. Removing an absent key still
                    // republishes the map.
                    map.remove(dataSnapshot.getKey());
                    channelShowsLiveData.setValue(map);
                } catch (Exception e) {

                }
            }

            // Moves need no handling, because the HashMap keeps no order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }), databaseReference);
    }


    /**
     * Keeps one News list per child key of "news", kept current through add, change and remove
     * events. Each call adds another listener, kept until onCleared.
     */
    public void retrieveNews() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("news");
        Log.d("retrive news", "retrieve news");
        childListeners.put(databaseReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // Same pattern as the replays map: the published map is changed in place, then
                    // set again so that observers refresh.
                    HashMap<String, LinkedList<News>> map = newsLiveData.getValue();
                    if (map == null) {
                        map = new HashMap<>();
                    }

                    String key = dataSnapshot.getKey();
                    LinkedList<News> list = new LinkedList<>();
                    // Children map to News in snapshot order, which is key order for a reference
                    // with no ordering applied.
                    for (DataSnapshot newsSnapshot : dataSnapshot.getChildren()) {
                        News news = newsSnapshot.getValue(News.class);
                        list.add(news);
                    }
                    map.put(key, list);
                    newsLiveData.setValue(map);
                    Log.d("add news", "add news");
                } catch (Exception e) {
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    HashMap<String, LinkedList<News>> map = newsLiveData.getValue();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    String key = dataSnapshot.getKey();
                    LinkedList<News> list = new LinkedList<>();
                    for (DataSnapshot newsSnapshot : dataSnapshot.getChildren()) {
                        News news = newsSnapshot.getValue(News.class);
                        list.add(news);
                    }
                    map.put(key, list);
                    newsLiveData.setValue(map);
                } catch (Exception e) {
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    HashMap<String, LinkedList<News>> map = newsLiveData.getValue();
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.remove(dataSnapshot.getKey());
                    newsLiveData.setValue(map);
                } catch (Exception e) {

                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        }), databaseReference);
    }

    @Override
    protected void onCleared() {
        // Detaches every value and child listener this instance attached, each from the query it
        // was added to.
        for (Map.Entry<ValueEventListener, Query> entry : valueListeners.entrySet()) entry.getValue().removeEventListener(entry.getKey());
        for (Map.Entry<ChildEventListener, Query> entry : childListeners.entrySet()) entry.getValue().removeEventListener(entry.getKey());
    }


    /**
     * Returned as a MediatorLiveData, so callers can add further sources to it.
     */
    public MediatorLiveData<List<Channel>> getChannelDataMerger() {
        return channelDataMerger;
    }


    /**
     * Created lazily on the first call, so every caller shares the instance made by that first
     * call.
     */
    public MutableLiveData<LinkedHashMap<String, News>> getNewsLatestLiveData() {
        if (newsLatestLiveData == null) {
            newsLatestLiveData = new MutableLiveData<>();
        }
        return newsLatestLiveData;
    }

    public MutableLiveData<List<News>> getNewsPopularLiveData() {
        if (newsPopularLiveData == null) {
            newsPopularLiveData = new MutableLiveData<>();
        }
        return newsPopularLiveData;
    }


    public MutableLiveData<LinkedHashMap<String, Video>> getVideoLatestLiveData() {
        if (videoLatestLiveData == null) {
            videoLatestLiveData = new MutableLiveData<>();
        }
        return videoLatestLiveData;
    }

    /**
     * While newsFav is null, each call returns a new empty LiveData that never emits, and
     * observers registered on it do not switch over once the Room LiveData is assigned.
     */
    public LiveData<List<News>> getNewsFav() {
        if (newsFav == null) {
            return new MutableLiveData<>();
        }
        return newsFav;
    }

    public LiveData<List<Video>> getVideosFav() {
        if (videosFav == null) {
            return new MutableLiveData<>();
        }
        return videosFav;
    }

    /**
     * Exposes the Room instance for DAO operations; Room LiveData queries such as the favourites
     * emit again after writes to their tables.
     */
    public AppDatabase getDb() {
        return db;
    }

    public Parcelable getPopularNewsScrollPosition() {
        return popularNewsScrollPosition;
    }

    public void setPopularNewsScrollPosition(Parcelable popularNewsScrollPosition) {
        this.popularNewsScrollPosition = popularNewsScrollPosition;
    }

    public Parcelable getLatestNewsScrollPosition() {
        return latestNewsScrollPosition;
    }

    public void setLatestNewsScrollPosition(Parcelable latestNewsScrollPosition) {
        this.latestNewsScrollPosition = latestNewsScrollPosition;
    }

    public Parcelable getVideosScrollPosition() {
        return videosScrollPosition;
    }

    public void setVideosScrollPosition(Parcelable videosScrollPosition) {
        this.videosScrollPosition = videosScrollPosition;
    }

    public MutableLiveData<List<Channel>> getChannelsReplayLiveData() {
        return channelsReplayLiveData;
    }

    public MutableLiveData<List<Channel>> getChannelsLiveData() {
        return channelsLiveData;
    }

    /**
     * Returns the replay programs from replays-tv, sorted by order.
     */
    public MutableLiveData<List<ReplayProgram>> getReplayTVLiveData() {
        return replaysTvLiveData;
    }

    public MutableLiveData<List<Radio>> getRadiosLiveData() {
        return radiosLiveData;
    }

    public MutableLiveData<HashMap<String, LinkedList<Video>>> getChannelShowsLiveData() {
        return channelShowsLiveData;
    }

    public MutableLiveData<LinkedList<Video>> getProgramVideoLiveData() {
        return programVideoLiveData;
    }

    /**
     * Program entries from program-tv, each keyed by child key and held as a string.
     */
    public MutableLiveData<HashMap<String, String>> getProgramTVLiveData() {
        return programTVLiveData;
    }

    public MutableLiveData<Config> getConfigLiveData() {
        return configLiveData;
    }

    public MutableLiveData<HashMap<String, LinkedList<News>>> getNewsLiveData() {
        return newsLiveData;
    }

    public MutableLiveData<LinkedList<News>> getSearchNewsLiveData() {
        return searchNewsLiveData;
    }


}
