/*
 * Builds Volley requests whose responses are decoded as an activity Stream. The four feed
 * factories each get the Environment through SessionManager, fill an Endpoint.Type URL with a user
 * id plus either paging or a set id, and issue a GET with no body; they differ only in their
 * endpoint. newEditCollectionMarkerRequest instead POSTs a marker edit as a parameter map.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class StreamRequest extends IxlezoGsonRequest<Stream> {
    private static final Type TYPE = new TypeToken<Stream>() {}.getType();

    /**
     * Body constructor used for the marker edit; bodyRequiresMultipart is passed straight through
     * to the base request.
     */
    private StreamRequest(int method, String url, Type type, Map<String, String> headers, Object body, boolean bodyRequiresMultipart,
            Listener<Stream> listener, ErrorListener errorListener) {
        super(method, url, type, headers, body, bodyRequiresMultipart, listener, errorListener);
    }

    /**
     * Short form for the GET factories, with no headers or body.
     */
    private StreamRequest(int method, String url, Type type, Listener<Stream> listener, ErrorListener errorListener) {
        super(method, url, type, listener, errorListener);
    }

    public static StreamRequest newStreamRequest(Context context, String userId, int offset, int limit, Listener<Stream> listener,
            ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();

        // offset and limit page through the network feed; the news feed below takes the same
        // arguments.
        String feedUrl = environment.buildUrlString(Endpoint.Type.ACTIVITY_NETWORK, userId, offset, limit);
        return new StreamRequest(Method.GET, feedUrl, TYPE, listener, errorListener);
    }

    public static StreamRequest newNewsRequest(Context context, String userId, int offset, int limit, Listener<Stream> listener,
            ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();

        String feedUrl = environment.buildUrlString(Endpoint.Type.ACTIVITY_NEWS, userId, offset, limit);
        return new StreamRequest(Method.GET, feedUrl, TYPE, listener, errorListener);
    }

    /**
     * The two set-detail factories take a setId in place of paging and return one set from the
     * network or news feed.
     */
    public static StreamRequest newNetworkSetDetailRequest(Context context, String userId, String setId, Listener<Stream> listener,
            ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.ACTIVITY_NETWORK_SET_DETAIL, userId, setId);
        return new StreamRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    public static StreamRequest newNewsSetDetailRequest(Context context, String userId, String setId, Listener<Stream> listener,
            ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.ACTIVITY_NEWS_SET_DETAIL, userId, setId);
        return new StreamRequest(Method.GET, url, TYPE, listener, errorListener);
    }

    public static StreamRequest newEditCollectionMarkerRequest(Context context, String collectionId, String stopId, String description,
            Bitmap coverPhoto, boolean removePhoto, Listener<Stream> listener, ErrorListener errorListener) {
        Environment environment = SessionManager.getInstance(context).getEnvironment();
        String url = environment.buildUrlString(Endpoint.Type.MARKER_EDIT, collectionId, stopId);
        Map<String, Object> params = new HashMap<>();
        // The description is always sent, as "" when it is null or empty, so the parameter is
        // present on every edit.
        if (TextUtils.isEmpty(description)) {
            params.put("description", "");
        } else {
            params.put("description", description);
        }
        // A new bitmap takes precedence over removePhoto; image_url is sent as "" only when
        // removing a photo without a replacement.
        if (coverPhoto != null) {
            params.put("cover_photo", coverPhoto);
        } else if (removePhoto) {
            params.put("image_url", "");
        }
        // Multipart is requested only when a Bitmap is among the params; otherwise the strings go
        // as an ordinary body. No headers are set.
        return new StreamRequest(Method.POST, url, TYPE, null, params, coverPhoto != null, listener, errorListener);
    }
}
