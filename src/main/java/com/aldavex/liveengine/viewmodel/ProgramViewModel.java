/*
 * Loads the videos under one program path from Firebase Realtime Database into a LiveData list,
 * keeping one listener at a time. retrieveProgramShowVideo moves the listener to a new path and
 * posts each update's list. onCleared detaches the last listener and closes the Room database
 * opened in the constructor.
 */
package com.aldavex.liveengine.viewmodel;

import android.app.Application;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.Video;

import java.util.LinkedList;

public class ProgramViewModel extends AndroidViewModel {

    private MutableLiveData<LinkedList<Video>> programVideoLiveData = new MutableLiveData<>();


    private Parcelable popularNewsScrollPosition;
    private Parcelable latestNewsScrollPosition;
    private Parcelable videosScrollPosition;


    private AppDatabase db;
    /**
     * The query and listener currently attached. Both are null until the first
     * retrieveProgramShowVideo call, and they are always replaced together.
     */
    private Query programQuery;
    private ValueEventListener programListener;


    public ProgramViewModel(@NonNull Application application) {
        super(application);
        initRoom();
    }

    private void initRoom() {
        // Opens its own instance on the same app_database file as MainViewModel, with the same
        // destructive migration fallback.
        db = Room
                .databaseBuilder(getApplication(), AppDatabase.class, "app_database")
                .fallbackToDestructiveMigration()
                .build();
    }


    /**
     * programName is a path from the database root. Each call first removes the previous path's
     * listener, so only the last program's updates reach the LiveData.
     */
    public void retrieveProgramShowVideo(String programName) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(programName);
        // Detaching before reassigning stops the previous program's updates from overwriting the
        // new list.
        if (programQuery != null) programQuery.removeEventListener(programListener);

        // Without an orderBy the query uses key order, so only the 100 children with the greatest
        // keys are read. Example: a node with 150 children publishes the last 100 of them by key.
        programQuery = databaseReference.limitToLast(100);
        programListener = programQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    LinkedList<Video> list = new LinkedList<>();
                    for (DataSnapshot videoSnapshot : dataSnapshot.getChildren()) {
                        Video video = videoSnapshot.getValue(Video.class);
                        list.add(video);
                    }
                    // postValue may be called off the main thread. A child that fails to map
                    // discards the whole list for this update, with a warning in the log.
                    programVideoLiveData.postValue(list);
                } catch (Exception e) {
                    Log.w("ProgramViewModel", "program videos not read", e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    public MutableLiveData<LinkedList<Video>> getProgramVideoLiveData() {
        return programVideoLiveData;
    }

    @Override
    protected void onCleared() {
        if (programQuery != null) programQuery.removeEventListener(programListener);
        // This ViewModel closes the instance it built, after detaching its listener.
        db.close();
    }


}
