/*
 * Builds requests for a single place. A PUT to the drop-pin endpoint creates a place from a name,
 * category, coordinates and optional address. A GET to the place endpoint fetches one place by
 * business id. Both get their URL from the session's current environment, and both replies are
 * unwrapped from their "business" key into a Place.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Address;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.ActivityItemUtils.StringArrayTypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles creating a new place and retrieving place detail information.
 */
public class PlaceRequest extends IxlezoGsonRequest<Place> {

    /**
     * Supplies a Gson with the date adapter for Date fields and the string-array adapter factory.
     * serializeNulls only affects JSON that is written out, not how replies are read.
     */
    @Override
    protected Gson createGson() {
        return new GsonBuilder().serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .registerTypeAdapterFactory(new StringArrayTypeAdapterFactory())
                .create();
    }

    private PlaceRequest(int method,
            String url,
            Map<String, String> headers,
            Map<String, String> postParams,
            Response.Listener<Place> listener,
            Response.ErrorListener errorListener) {
        super(method, url, Place.class, headers, postParams, listener, errorListener);
    }

    public static PlaceRequest newPutRequest(Context context, String name, int categoryId,
            LonLat lonLat, Address address, Response.Listener<Place> listener,
            Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.DROP_PIN);
        // Every value is sent as a string. For example, categoryId 12 becomes "12" and a latitude
        // of 40.75 becomes "40.75".
        final Map<String, String> postParams = new HashMap<>();
        postParams.put("name", name);
        postParams.put("category_id", String.valueOf(categoryId));
        postParams.put("lat", String.valueOf(lonLat.latitude));
        postParams.put("lon", String.valueOf(lonLat.longitude));
        // Each address part is added only when it is non-null, so a missing city leaves the "city"
        // key out instead of sending an empty value. A null address sends only name, category_id,
        // lat and lon.
        if (address != null) {
            if (address.mAddress != null) {
                postParams.put("address", address.mAddress);
            }
            if (address.mCity != null) {
                postParams.put("city", address.mCity);
            }
            if (address.mState != null) {
                postParams.put("state", address.mState);
            }
            if (address.mZip != null) {
                postParams.put("zip", address.mZip);
            }
            if (address.mCountry != null) {
                postParams.put("country", address.mCountry);
            }
        }

        // No extra headers are set, and the place fields travel as the post-parameter map on a
        // PUT.
        return new PlaceRequest(Method.PUT, url, null, postParams, listener,
                errorListener);
    }

    public static PlaceRequest newGetRequest(Context context, String businessId,
            Response.Listener<Place> listener, Response.ErrorListener errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PLACE, businessId);

        // A GET carries neither headers nor parameters.
        return new PlaceRequest(Method.GET, url, null, null, listener, errorListener);
    }

    @Override
    protected Response<Place> processParsedNetworkResponse(
            NetworkResponse response,
            JsonObject data) {
        // Reads the place from the reply's "business" key. A reply without that key yields a
        // success that carries null.
        final PlaceWrapper places = getGson().fromJson(data, PlaceWrapper.class);
        return Response.success(places.getData(), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class PlaceWrapper extends ResultSuccess<Place> {
        @SerializedName("business")
        private Place mPlace;

        @Override
        public Place getData() {
            return mPlace;
        }
    }
}
