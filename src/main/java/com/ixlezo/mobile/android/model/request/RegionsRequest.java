package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.m;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Region;
import com.google.gson.a.c_2;
import com.google.gson.b.a_2;
import com.google.gson.e;
import com.google.gson.k;
import com.google.gson.r;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Handles all requests for Region objects and parses the response to them.
 */
public class RegionsRequest extends IxlezoGsonRequest<List<Region>> {

    /**
     * Captured through an anonymous subclass so the element type Region is kept at runtime.
     */
    private static final Type TYPE = new a_2<List<Region>>(){}.getType();

    @Override
    protected e createGson() {
        return new k()
                .a()
                .a((Type) Date.class, (Object) new DateTimeTypeAdapter())
                .a((Type) Date.class, (Object) new DateTimeTypeAdapter())
                .a(new StringArrayTypeAdapterFactory()).b();
    }

    private RegionsRequest(int method,
            String url,
            Map<String, String> headers,
            Map<String, String> postParams,
            m.b_2<List<Region>> listener,
            m.a_2 errorListener) {
        super(method, url, TYPE, headers, postParams, listener, errorListener);
    }

    /**
     * Tile coordinates and size are passed in the order zoom, x, y, width, height, which must
     * match the REGION_TILE placeholders; none of them is range-checked here.
     */
    public static RegionsRequest newRegionTileRequest(Context context, int zoom, int x, int y,
            int width, int height, m.b_2<List<Region>> listener,
            m.a_2 errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.REGION_TILE, zoom, x, y, width, height);
        // 0 = GET
        return new RegionsRequest(0, url, null, null, listener, errorListener);
    }

    @Override
    protected m<List<Region>> processParsedNetworkResponse(
            NetworkResponse response,
            r data) {
        final RegionsWrapper regionsWrapper = getGson().a(data, RegionsWrapper.class);
        return m.a(regionsWrapper.getData(), com.android.volley.toolbox.e.a(response));
    }

    public static class RegionsWrapper extends ResultSuccess<List<Region>> {
        @c_2(a = "regions")
        private List<Region> mRegions;

        /**
         * Null when the response has no "regions" field.
         */
        @Override
        public List<Region> getData() {
            return mRegions;
        }
    }
}
