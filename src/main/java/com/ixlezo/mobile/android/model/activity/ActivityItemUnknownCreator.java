/*
 * Recreates ActivityItemUnknown instances by deserializing the single JSON string read from the
 * parcel with JSONUtils, and allocates typed arrays for the framework.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

final class ActivityItemUnknownCreator implements Parcelable.Creator<ActivityItemUnknown> {

    @Override
    public ActivityItemUnknown createFromParcel(Parcel source) {
        String json = source.readString();
        return JSONUtils.fromJson(json, ActivityItemUnknown.class);
    }

    @Override
    public ActivityItemUnknown[] newArray(int size) {
        return new ActivityItemUnknown[size];
    }

}
