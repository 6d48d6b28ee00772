/*
 * Room access to saved news. getAll is observed as LiveData; the other three calls run
 * synchronously, so they have to be made off the main thread.
 */
package com.aldavex.liveengine.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.aldavex.liveengine.model.News;

import java.util.List;

@Dao
public interface NewsDao {

    @Query("SELECT * FROM news")
    LiveData<List<News>> getAll();

    @Query("SELECT * FROM news WHERE url IN (:urls)")
    List<News> loadAllByIds(String... urls);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(News news);

    @Delete
    void delete(News news);
}
