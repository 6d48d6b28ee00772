/*
 * A Volley GET request that parses the response body itself instead of handing raw text to the
 * caller. parseNetworkResponse runs off the main thread, decodes the body, and scans its links in
 * order. The first link that carries both a username and a password query parameter becomes a
 * two-entry map. deliverResponse then hands that map to the listener, while any other body becomes
 * a ParseError for the error listener.
 */
package com.aldavex.liveengine.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.aldavex.liveengine.SplashScreenActivity;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the IPTV "add user" link (GET). The answer holds the new user's playlist link, whose
 * username and password parameters are delivered under "U" and "P".
 */
public class AddIPTVRequest extends Request<Map<String, String>> {

    private final Response.Listener<Map<String, String>> listener;

    public AddIPTVRequest(Context context, String url, Response.Listener<Map<String, String>> listener,
                          Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        // Decodes the bytes with the charset named in the response headers, or Volley's default
        // when none is given.
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        // Links are tried in the order extractUrls returns them, and the first that qualifies
        // wins, so later links are ignored.
        for (String link : SplashScreenActivity.extractUrls(body)) {
            Uri uri = Uri.parse(link);
            // A link that holds only one of the two parameters is skipped rather than returned
            // half empty.
            if (uri.getQueryParameter("username") != null && uri.getQueryParameter("password") != null) {
                Map<String, String> user = new HashMap<>();
                user.put("U", uri.getQueryParameter("username"));
                user.put("P", uri.getQueryParameter("password"));
                // For a link ending "?username=a&password=b", the listener receives {U=a, P=b}.
                // Cache headers come from the response.
                return Response.success(user, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        // Reached for an empty body or when no link has both parameters, so the listener is never
        // called in that case.
        return Response.error(new ParseError(response));
    }

    @Override
    protected void deliverResponse(Map<String, String> response) {
        listener.onResponse(response);
    }
}
