/*
 * Gson model for a group of activities: a set id, a count read from "set_count", and the activity
 * ids listed under "ids".
 */
package com.ixlezo.mobile.android.model.activity;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Observable;

public class ActivitySet extends Observable {

    @SerializedName("set_id")
    public String mSetId;
    @SerializedName("set_count")
    public int mSetCount;
    @SerializedName("ids")
    public List<String> mIds;

}
