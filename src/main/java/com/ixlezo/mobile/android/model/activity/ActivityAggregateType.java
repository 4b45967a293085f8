/*
 * Lists the kinds of activity aggregate. Each kind has an int code, and Gson reads and writes that
 * code as the string "0" to "4". fromValue maps a code back to its constant through a table that
 * is built lazily.
 */
package com.ixlezo.mobile.android.model.activity;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public enum ActivityAggregateType {
    @SerializedName("0")
    UNKNOWN(0),
    
    @SerializedName("1")
    FRIEND_BUSINESS_LIKES(1),
    
    @SerializedName("2")
    MY_FOLLOWERS(2),
    
    @SerializedName("3")
    FRIEND_FOLLOWING(3),
    
    @SerializedName("4")
    MARKER_ADDS(4);
    
    /**
     * Built on the first fromValue call and published through this volatile field. If two first
     * calls run at once, each may build its own table, but both tables hold the same entries.
     */
    private static volatile SparseArray<ActivityAggregateType> sLookup;
    private final int mValue;
    
    ActivityAggregateType(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
    
    public static ActivityAggregateType fromValue(int value) {
        // Lookup table is built lazily on first use
        SparseArray<ActivityAggregateType> lookup = sLookup;
        if (lookup == null) {
            final ActivityAggregateType[] types = ActivityAggregateType.values();
            lookup = new SparseArray<ActivityAggregateType>(types.length);
            for (ActivityAggregateType type : types) {
                lookup.put(type.getValue(), type);
            }
            sLookup = lookup;
        }
        
        // Returns null for a code that has no constant, for example 7, because SparseArray.get
        // yields null for a missing key.
        return lookup.get(value);
    }
}
