/*
 * Exposes the Place that Gson reads from the response's "business" key as this result's data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Place;
import com.google.gson.annotations.SerializedName;

public class PlaceRequest$PlaceWrapper extends IxlezoGsonRequest$ResultSuccess<Place> {

    @SerializedName("business")
    private Place mPlace;

    @Override
    public Place getData() {
        // Null if "business" is missing.
        return mPlace;
    }
}
