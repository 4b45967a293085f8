package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.m;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Place;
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
 * Handles all requests for Place lists and parses the response to them.
 */
public class PlacesRequest extends IxlezoGsonRequest<List<Place>> {

    /**
     * The anonymous subclass keeps List<Place> as its generic superclass, so the element type
     * survives erasure and the parent gets the full list type.
     */
    private static final Type TYPE = new a_2<List<Place>>(){}.getType();

    @Override
    protected e createGson() {
        // Uses the same adapters as PlaceRequest, but the builder also passes through
        // AbsActivityItemsRequest.registerActivityItemTypes before it is finished.
        return AbsActivityItemsRequest.registerActivityItemTypes(
                new k()
                .a()
                .a((Type) Date.class, (Object) new DateTimeTypeAdapter())
                .a(new StringArrayTypeAdapterFactory())).b();
    }

    private PlacesRequest(int method,
            String url,
            Map<String, String> headers,
            Map<String, String> postParams,
            m.b_2<List<Place>> listener,
            m.a_2 errorListener) {
        super(method, url, TYPE, headers, postParams, listener, errorListener);
    }

    public static PlacesRequest newRegionPlacesRequest(Context context, String regionId,
            String placeId, m.b_2<List<Place>> listener, m.a_2 errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PLACE_REGION, regionId, placeId);
        // 0 = GET
        return new PlacesRequest(0, url, null, null, listener, errorListener);
    }

    /**
     * Bounds go in as min longitude, max latitude, max longitude, min latitude, and that order
     * must match the placeholders of PLACE_REGION_BOX. For example, min (-74.1, 40.6) and max
     * (-73.9, 40.8) as lon/lat give -74.1, 40.8, -73.9, 40.6.
     */
    public static PlacesRequest newRegionPlacesRequest(Context context, LonLatBounds bounds,
            String commaSeparatedCategories, m.b_2<List<Place>> listener,
            m.a_2 errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.PLACE_REGION_BOX, commaSeparatedCategories,
                bounds.min.longitude, bounds.max.latitude, bounds.max.longitude, bounds.min.latitude);
        // 0 = GET
        return new PlacesRequest(0, url, null, null, listener, errorListener);
    }

    /**
     * startIndex and numPlaces are placed in the URL after the name exactly as given, with no
     * range check.
     */
    public static PlacesRequest newUserFavoritesRequest(Context context, String name, int startIndex,
            int numPlaces, m.b_2<List<Place>> listener, m.a_2 errorListener) {
        final String url = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.USER_FAVORITES, name, startIndex,
                numPlaces);
        // 0 = GET
        return new PlacesRequest(0, url, null, null, listener, errorListener);
    }

    @Override
    protected m<List<Place>> processParsedNetworkResponse(
            NetworkResponse response,
            r data) {
        final PlacesWrapper places = getGson().a(data, PlacesWrapper.class);
        return m.a(places.getData(), com.android.volley.toolbox.e.a(response));
    }

    /**
     * Unwraps the list from the "businesses" field; it is null when that field is missing.
     */
    public static class PlacesWrapper extends ResultSuccess<List<Place>> {
        @c_2(a = "businesses")
        private List<Place> mPlaces;

        @Override
        public List<Place> getData() {
            return mPlaces;
        }
    }
}
