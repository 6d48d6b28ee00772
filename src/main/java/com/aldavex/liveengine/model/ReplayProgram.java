package com.aldavex.liveengine.model;

import java.io.Serializable;

/**
 * A replay programme of the "replays-tv" node; identifier is the database path of its videos.
 */
public class ReplayProgram implements Serializable {

    private String identifier;
    private String title = "";
    private String logo;
    private int order;

    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
