package com.aldavex.liveengine.model;

import java.io.Serializable;

/**
 * One playable link of a channel or a radio. status is e.g. LIVE, FAILED, FORCED or contains VLC;
 * failcount is the number of failures, as text.
 */
public class Stream implements Serializable {

    private String link;
    private String status;
    private String source;
    private String failcount;
    private String referer;
    private String web;

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getFailcount() { return failcount; }
    public void setFailcount(String failcount) { this.failcount = failcount; }
    public String getReferer() { return referer; }
    public void setReferer(String referer) { this.referer = referer; }
    public String getWeb() { return web; }
    public void setWeb(String web) { this.web = web; }
}
