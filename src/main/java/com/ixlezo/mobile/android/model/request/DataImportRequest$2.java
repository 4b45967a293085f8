/*
 * Volley request for a Foursquare import whose result is an integer count read from the response
 * JSON. parseNetworkResponse turns the raw body into a JSON object, reads its map_update_count
 * member as an int, and wraps that value with cache headers taken from the same response.
 */
package com.ixlezo.mobile.android.model.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Foursquare import request whose result is the number of updated maps
 */
final class DataImportRequest$2 extends DataImportRequest<Integer> {
    DataImportRequest$2(int method, String url, Map<String, String> params, Map<String, String> body, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        super(method, url, params, body, listener, errorListener);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // The body must be a JSON object, because any other top-level JSON fails this cast before
        // the try block is reached.
        com.google.gson.JsonObject responseBody = (com.google.gson.JsonObject) new JsonParser().parse(new String(response.data));
        try {
            return Response.success(Integer.valueOf(responseBody.get("map_update_count").getAsInt()), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ignored) {
        }
        // Reached when map_update_count is missing or not numeric, since the exception from
        // reading it is swallowed.
        return null;
    }
}
