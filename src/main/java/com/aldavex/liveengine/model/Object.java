package com.aldavex.liveengine.model;

/**
 * An entry of a mixed list (news, videos, ad slots): its view type and its dates.
 */
public abstract class Object {

    public abstract int getType();

    public abstract long getDate();

    public abstract long getInsertDate();
}
