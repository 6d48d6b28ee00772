/*
 * A Volley string request that GETs a page with a Referer header. On success, it scans the body
 * for links before the listener sees it. The first link containing ".m3u8" is stored in
 * LiveApplication. Because that happens before super.deliverResponse, the listener can read the
 * new link at once.
 */
package com.aldavex.liveengine.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.aldavex.liveengine.LiveApplication;
import com.aldavex.liveengine.SplashScreenActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the USTV player page (GET) with the given Referer and keeps the first HLS (.m3u8) link of
 * the page as LiveApplication's USTV link.
 */
public class USTVRequest extends StringRequest {

    private final Context context;
    private final String referer;

    public USTVRequest(Context context, String url, String referer, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.context = context;
        this.referer = referer;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Volley adds these headers to the request, and the Referer is the only one set here.
        headers.put("Referer", referer);
        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        for (String link : SplashScreenActivity.extractUrls(response)) {
            // Only the first match is kept. If the body has none, the link stored earlier in
            // LiveApplication stays as it was.
            if (link.contains(".m3u8")) {
                ((LiveApplication) context.getApplicationContext()).setUstvLink(link);
                break;
            }
        }
        // Calling the listener after the store keeps the order that lets it read the stored link.
        super.deliverResponse(response);
    }
}
