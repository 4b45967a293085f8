/*
 * Builds GET requests for lists of places in three ways: by region id and category, by a
 * longitude/latitude bounding box with a comma-separated category list, and as a page of a user's
 * favorites. Each factory builds its URL from the session's current environment and shares the
 * private constructor. The reply's "businesses" array is parsed into a List<Place> by a Gson that
 * also knows the activity item types.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Place;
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
 * Handles all requests for Place lists and parses the response to them.
 */
public class PlacesRequest extends IxlezoGsonRequest<List<Place>> {

    /**
     * Uses an anonymous TypeToken subclass because List<Place> loses its element type at runtime.
     * The result is handed to the superclass in place of a Class.
     */
    private static final Type TYPE = new TypeToken<List<Place>>(){}.getType();

    @Override
    protected Gson createGson() {
        // Uses the same adapters as the single-place request, plus whatever
        // registerActivityItemTypes adds. That method must return the builder, since create() is
        // chained directly on its result.
        return AbsActivityItemsRequest.registerActivityItemTypes(
                new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory())).create();
    }

    private PlacesRequest(int method,
            String url,
            Map<String, String> headers,
            Map<String, String> postParams,
            Response.Listener<List<Place>> listener,
            Response.ErrorListener errorListener) {
        super(method, url, TYPE, headers, postParams, listener, errorListener);
    }

    public static PlacesRequest newRegionPlacesRequest(Context context, String regionId,
            String categoryId, Response.Listener<List<Place>> listener, Response.ErrorListener errorListener) {
        // regionId comes before categoryId in the argument list, and that order must match the
        // PLACE_REGION endpoint.
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PLACE_REGION, regionId, categoryId);
        return new PlacesRequest(Method.GET, url, null, null, listener, errorListener);
    }

    public static PlacesRequest newRegionPlacesRequest(Context context, LonLatBounds bounds,
            String commaSeparatedCategories, Response.Listener<List<Place>> listener,
            Response.ErrorListener errorListener) {
        // Corners are passed as west, north, east, south. For example, a min of (lon -74.1, lat
        // 40.6) and a max of (lon -73.9, lat 40.9) give the arguments categories, -74.1, 40.9,
        // -73.9, 40.6 after the category string.
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PLACE_REGION_BOX, commaSeparatedCategories,
                bounds.min.longitude, bounds.max.latitude, bounds.max.longitude, bounds.min.latitude);
        return new PlacesRequest(Method.GET, url, null, null, listener, errorListener);
    }

    /**
     * startIndex and numPlaces are placed in the URL after the userId exactly as given, with no
     * range check.
     */
    public static PlacesRequest newUserFavoritesRequest(Context context, String userId, int startIndex,
            int numPlaces, Response.Listener<List<Place>> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_FAVORITES, userId, startIndex,
                numPlaces);
        return new PlacesRequest(Method.GET, url, null, null, listener, errorListener);
    }

    @Override
    protected Response<List<Place>> processParsedNetworkResponse(
            NetworkResponse response,
            JsonObject data) {
        // Reads the list from the reply's "businesses" key. If that key is absent, the listener
        // gets null rather than an empty list.
        final PlacesWrapper places = getGson().fromJson(data, PlacesWrapper.class);
        return Response.success(places.getData(), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class PlacesWrapper extends ResultSuccess<List<Place>> {
        @SerializedName("businesses")
        private List<Place> mPlaces;

        @Override
        public List<Place> getData() {
            return mPlaces;
        }
    }
}
