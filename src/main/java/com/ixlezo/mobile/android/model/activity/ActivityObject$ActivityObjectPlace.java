package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.Place;
import com.google.gson.annotations.SerializedName;

public class ActivityObject$ActivityObjectPlace extends ActivityObject {

    /**
     * The place payload sits under the "business" key.
     */
    public static final String PLACE = "business";


    @SerializedName(PLACE)
    public Place mPlace;

}
