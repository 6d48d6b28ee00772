/*
 * Room database of saved news and videos at schema version 1; Room's annotation processor
 * generates both DAO accessors.
 */
package com.aldavex.liveengine.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Video;

/**
 * The favourites database ("app_database").
 */
@Database(entities = {News.class, Video.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract NewsDao newsDao();

    public abstract VideosDao videosDao();
}
