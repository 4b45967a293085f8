package com.ixlezo.mobile.android.model.activity;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps a whole activity item, such as the item a like refers to.
 */
public class ActivityObject$ActivityObjectActivity extends ActivityObject {

    public static final String ACTIVITY = "activity";


    @SerializedName(ACTIVITY)
    public ActivityItem mActivityItem;

}
