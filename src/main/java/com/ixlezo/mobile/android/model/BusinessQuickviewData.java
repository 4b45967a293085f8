/*
 * Gson target pairing a business under "business" with its activity items under "activities"; an
 * absent key leaves its field null.
 */
package com.ixlezo.mobile.android.model;

import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple wrapper for business quickview data
 */
public class BusinessQuickviewData {

    @SerializedName("activities")
    public List<ActivityItem> mActivityItemList;
    @SerializedName("business")
    public Place mPlace;
}
