package com.aldavex.liveengine.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Loads the PlanetTV embed page (GET) as text; the caller reads the stream parameters from it.
 */
public class PlanetIPTVRequest extends StringRequest {

    public PlanetIPTVRequest(Context context, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
