/*
 * Builds GET requests for the regions inside one map tile, given tile x, y, zoom and pixel size.
 * The URL comes from the session's current environment. The reply's "regions" array is parsed into
 * a List<Region> with a Gson that knows the date and string-array formats.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.util.ActivityItemUtils.StringArrayTypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Handles all requests for Region objects and parses the response to them.
 */
public class RegionsRequest extends IxlezoGsonRequest<List<Region>> {

    /**
     * Uses an anonymous TypeToken subclass to keep the List<Region> element type at runtime, so
     * the superclass can parse a generic list.
     */
    private static final Type TYPE = new TypeToken<List<Region>>(){}.getType();

    @Override
    protected Gson createGson() {
        // Registers the date-time adapter for Date fields and the string-array adapter factory.
        // serializeNulls only changes JSON that is written, not how replies are read.
        return new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory()).create();
    }

    private RegionsRequest(int method,
            String url,
            Map<String, String> headers,
            Map<String, String> postParams,
            Response.Listener<List<Region>> listener,
            Response.ErrorListener errorListener) {
        super(method, url, TYPE, headers, postParams, listener, errorListener);
    }

    /**
     * Tile coordinates and size are passed in the order x, y, zoom, width, height, which must
     * match the REGION_TILE placeholders; none of them is range-checked here.
     */
    public static RegionsRequest newRegionTileRequest(Context context, int x, int y, int zoom,
            int width, int height, Response.Listener<List<Region>> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.REGION_TILE, x, y, zoom, width, height);
        // No headers and no parameters are needed, because everything the endpoint needs is in the
        // URL.
        return new RegionsRequest(Method.GET, url, null, null, listener, errorListener);
    }

    @Override
    protected Response<List<Region>> processParsedNetworkResponse(
            NetworkResponse response,
            JsonObject data) {
        // Reads the list from the reply's "regions" key. If that key is absent, the listener gets
        // null rather than an empty list.
        final RegionsWrapper regionsWrapper = getGson().fromJson(data, RegionsWrapper.class);
        return Response.success(regionsWrapper.getData(), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class RegionsWrapper extends ResultSuccess<List<Region>> {
        @SerializedName("regions")
        private List<Region> mRegions;

        @Override
        public List<Region> getData() {
            return mRegions;
        }
    }
}
