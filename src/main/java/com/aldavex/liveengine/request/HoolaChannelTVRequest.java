package com.aldavex.liveengine.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.aldavex.liveengine.LiveApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the Hoola channel list (GET) authorised by the given token; once the token is accepted it
 * is kept as LiveApplication's Hoola token.
 */
public class HoolaChannelTVRequest extends StringRequest {

    private final Context context;
    private final String token;

    public HoolaChannelTVRequest(Context context, String url, String token, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.context = context;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        ((LiveApplication) context.getApplicationContext()).setHoolaToken(token);
        super.deliverResponse(response);
    }
}
