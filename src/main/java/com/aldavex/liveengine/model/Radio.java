/*
 * Holds one radio station, with its name, logos, country and its stream links. Being Serializable
 * lets RadioManager put it in the intent that starts RadioService, which plays only the first
 * entry of streams.
 */
package com.aldavex.liveengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A radio of the "radios" node.
 */
public class Radio implements Serializable {

    /**
     * name and logo default to "", while logoNegative and country stay null when unset.
     */
    private String name = "";
    private String logo = "";
    private String logoNegative;
    private String country;
    /**
     * An empty or null list makes RadioService post STATUS_ERROR instead of playing.
     */
    private List<Stream> streams = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getLogoNegative() { return logoNegative; }
    public void setLogoNegative(String logoNegative) { this.logoNegative = logoNegative; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public List<Stream> getStreams() { return streams; }
    public void setStreams(List<Stream> streams) { this.streams = streams; }
}
