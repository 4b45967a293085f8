/*
 * Builds a GET request that asks the server for the address at a longitude/latitude point and
 * parses the reply into a GeoLocation. The factory fills the GEOLOCATE endpoint URL from the
 * point. On a response, the JSON is read into GeoLocationWrapper, and the object under its address
 * field is returned with the reply's cache headers.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.GeoLocation;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

public class GeoLocationRequest extends IxlezoGsonRequest<GeoLocation> {

    private static final Type TYPE = new GeoLocationTypeToken().getType();

    /**
     * Reads the address member of the reply, and getData exposes it as the result value of the
     * ResultSuccess type.
     */
    public static class GeoLocationWrapper extends ResultSuccess<GeoLocation> {
        @SerializedName("address")
        private GeoLocation mAddress;

        @Override
        public GeoLocation getData() {
            return mAddress;
        }
    }

    public static GeoLocationRequest newGeolocateRequest(Context context, LonLat location, Response.Listener<GeoLocation> listener,
            Response.ErrorListener errorListener) {
        // Longitude goes first and latitude second; swapping them would look up a different point.
        String urlString = SessionManager.getInstance(context).getEnvironment().buildUrlString(Endpoint.Type.GEOLOCATE,
                location.longitude, location.latitude);
        return new GeoLocationRequest(Method.GET, urlString, null, null, listener, errorListener);
    }

    private GeoLocationRequest(int method, String url, Map<String, String> headerMap, Map<String, String> paramsMap,
            Response.Listener<GeoLocation> listener, Response.ErrorListener errorListener) {
        super(method, url, TYPE, headerMap, paramsMap, listener, errorListener);
    }

    @Override
    protected Response<GeoLocation> processParsedNetworkResponse(NetworkResponse response, JsonObject jsonElement) {
        GeoLocationWrapper addressWrapper = getGson().fromJson(jsonElement, GeoLocationWrapper.class);
        return Response.success(addressWrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
    }
}
