package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.Place;
import com.google.gson.a.c;

/**
 * Envelope whose getData yields the place parsed under "business".
 */
public class PlaceRequest$PlaceWrapper extends IxlezoGsonRequest$ResultSuccess<Place> {

    @c(a = "business")
    private Place mPlace;

    @Override
    public Place getData() {
        return mPlace;
    }
}
