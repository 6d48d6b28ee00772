/*
 * Serves both as a news item read from the database and as a Room row of the news table, where url
 * is the primary key. Storing two items with the same URL therefore hits the same row. Room maps
 * each private field through its getter and setter pair.
 */
package com.aldavex.liveengine.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A news item of the "news" node, and a favourite in Room, where its URL is the key. date is in
 * seconds.
 */
@Entity(tableName = "news")
public class News implements Serializable {

    @PrimaryKey
    @NonNull
    private String url = "";
    private String id;
    private String title;
    private String image;
    private String source;
    private String sourceLogo;
    private long date;
    /**
     * Stored as its own column, so favourites keep whether the article page was opened with
     * JavaScript.
     */
    private boolean JSEnabled;

    @NonNull
    public String getUrl() { return url; }
    /**
     * Changing the URL of a saved item gives it a different key, so Room treats it as another row.
     */
    public void setUrl(@NonNull String url) { this.url = url; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getSourceLogo() { return sourceLogo; }
    public void setSourceLogo(String sourceLogo) { this.sourceLogo = sourceLogo; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public boolean isJSEnabled() { return JSEnabled; }
    public void setJSEnabled(boolean JSEnabled) { this.JSEnabled = JSEnabled; }
}
