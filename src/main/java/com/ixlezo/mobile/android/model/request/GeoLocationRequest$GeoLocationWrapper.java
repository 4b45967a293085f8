package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.GeoLocation;
import com.google.gson.a.c;

/**
 * Envelope whose getData yields the location parsed under "address".
 */
public class GeoLocationRequest$GeoLocationWrapper extends IxlezoGsonRequest$ResultSuccess<GeoLocation> {

    @c(a = "address")
    private GeoLocation mAddress;

    @Override
    public GeoLocation getData() {
        return mAddress;
    }

}
