package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.m;
import com.android.volley.toolbox.e;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.GeoLocation;
import com.google.gson.a.c_2;
import com.google.gson.r;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Looks up the address for a map coordinate through the geolocate endpoint.
 */
public class GeoLocationRequest extends IxlezoGsonRequest<GeoLocation> {

    private static final Type TYPE = new GeoLocationTypeToken().getType();

    /**
     * The address is read from the "address" key and returned by getData.
     */
    public static class GeoLocationWrapper extends ResultSuccess<GeoLocation> {
        @c_2(a = "address")
        private GeoLocation mAddress;

        @Override
        public GeoLocation getData() {
            return mAddress;
        }
    }

    public static GeoLocationRequest newGeolocateRequest(Context context, LonLat location, m.b_2<GeoLocation> listener,
            m.a_2 errorListener) {
        // Longitude is passed before latitude to fill the endpoint template.
        String urlString = SessionManager.getInstance(context).getEnvironment().buildUrlString(Endpoint.Type.GEOLOCATE,
                location.longitude, location.latitude);
        return new GeoLocationRequest(0, urlString, null, null, listener, errorListener);
    }

    private GeoLocationRequest(int method, String url, Map<String, String> headerMap, Map<String, String> paramsMap,
            m.b_2<GeoLocation> listener, m.a_2 errorListener) {
        super(method, url, TYPE, headerMap, paramsMap, listener, errorListener);
    }

    @Override
    protected m<GeoLocation> processParsedNetworkResponse(NetworkResponse response, r jsonElement) {
        // An absent "address" key yields a null GeoLocation as the result.
        GeoLocationWrapper addressWrapper = getGson().a(jsonElement, GeoLocationWrapper.class);
        return m.a(addressWrapper.getData(), e.a(response));
    }
}
