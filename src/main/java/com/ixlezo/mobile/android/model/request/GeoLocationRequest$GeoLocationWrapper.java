/*
 * Exposes the GeoLocation that Gson reads from the response's "address" key as this result's data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.GeoLocation;
import com.google.gson.annotations.SerializedName;

public class GeoLocationRequest$GeoLocationWrapper extends IxlezoGsonRequest$ResultSuccess<GeoLocation> {

    @SerializedName("address")
    private GeoLocation mAddress;

    @Override
    public GeoLocation getData() {
        // Null when the response has no "address" key.
        return mAddress;
    }

}
