/*
 * Exposes the list of Place objects that Gson reads from the response's "businesses" key as this
 * result's data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Place;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacesRequest$PlacesWrapper extends IxlezoGsonRequest$ResultSuccess<List<Place>> {

    @SerializedName("businesses")
    private List<Place> mPlaces;

    @Override
    public List<Place> getData() {
        // Null when the key is absent; empty for [].
        return mPlaces;
    }

}
