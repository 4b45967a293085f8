package com.ixlezo.mobile.android.model.request;

import com.android.volley.NetworkResponse;
import com.android.volley.q;
import com.android.volley.r;
import com.android.volley.s;
import com.android.volley.toolbox.h;
import com.google.gson.t;

import java.util.Map;

/**
 * Foursquare import request whose result is the number of updated maps
 */
final class DataImportRequest$2 extends DataImportRequest<Integer> {
    DataImportRequest$2(int method, String url, Map<String, String> params, Map<String, String> body, s<Integer> listener, r errorListener) {
        super(method, url, params, body, listener, errorListener);
    }

    @Override
    protected q<Integer> parseNetworkResponse(NetworkResponse response) {
        // The body is parsed by hand as a JSON object instead of going through the shared parse
        // path.
        com.google.gson.s responseBody = (com.google.gson.s) new t().a(new String(response.data));
        try {
            // The result is the integer under "map_update_count". Any exception while reading it
            // is swallowed.
            return q.a(Integer.valueOf(responseBody.b("map_update_count").f()), h.a(response));
        } catch (Exception ignored) {
        }
        return null;
    }
}
