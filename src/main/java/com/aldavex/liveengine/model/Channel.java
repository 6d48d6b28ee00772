/*
 * Holds one live channel as read from the database: its display fields, its flags kept as text,
 * and the list of Stream links that can play it. Every member is a plain getter and setter pair
 * with no checks or conversions. Being Serializable, the whole object can be put into an Intent
 * extra or a Bundle.
 */
package com.aldavex.liveengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A live TV channel of the "channels-live-v2" node. hidden, requireUnlock and showprogram hold
 * "true" / "false" as text.
 */
public class Channel implements Serializable {

    private String id;
    /**
     * Defaults to an empty string, so a channel saved without a title reads as "" instead of null.
     */
    private String title = "";
    private String logo;
    private String logoTransparent;
    private String primaryColor;
    /**
     * Like title, country is "" when unset, while id, logo, type and the other text fields stay
     * null.
     */
    private String country = "";
    private String type;
    private String packageName;
    /**
     * No default, so a missing value is null here, whereas requireUnlock below falls back to "".
     */
    private String hidden;
    private String requireUnlock = "";
    private String showprogram;
    /**
     * Starts as an empty list so a channel without streams can be iterated at once. setStreams
     * replaces the reference, so a null passed in stays null.
     */
    private List<Stream> streams = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getLogoTransparent() { return logoTransparent; }
    public void setLogoTransparent(String logoTransparent) { this.logoTransparent = logoTransparent; }
    public String getPrimaryColor() { return primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getHidden() { return hidden; }
    public void setHidden(String hidden) { this.hidden = hidden; }
    public String getRequireUnlock() { return requireUnlock; }
    public void setRequireUnlock(String requireUnlock) { this.requireUnlock = requireUnlock; }
    public String getShowprogram() { return showprogram; }
    public void setShowprogram(String showprogram) { this.showprogram = showprogram; }
    /**
     * Returns the held list itself, so a caller that edits it changes this channel's streams.
     */
    public List<Stream> getStreams() { return streams; }
    public void setStreams(List<Stream> streams) { this.streams = streams; }
}
