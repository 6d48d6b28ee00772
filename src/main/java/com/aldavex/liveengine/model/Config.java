package com.aldavex.liveengine.model;

/**
 * The "config" node of the database; the code reads none of its values yet.
 */
public class Config {
}
