/*
 * Read-only Room access: every saved video as LiveData, queried again whenever the video table
 * changes.
 */
package com.aldavex.liveengine.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.aldavex.liveengine.model.Video;

import java.util.List;

@Dao
public interface VideosDao {

    @Query("SELECT * FROM video")
    LiveData<List<Video>> getAll();
}
