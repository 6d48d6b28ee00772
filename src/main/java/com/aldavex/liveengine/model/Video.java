package com.aldavex.liveengine.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A replay video (under "replays" and the programme paths), and a favourite in Room, keyed by its
 * URL. order ranks a show among the shows of a channel.
 */
@Entity(tableName = "video")
public class Video {

    @PrimaryKey
    @NonNull
    private String url = "";
    private String title;
    private String image;
    private int order;

    @NonNull
    public String getUrl() { return url; }
    public void setUrl(@NonNull String url) { this.url = url; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
