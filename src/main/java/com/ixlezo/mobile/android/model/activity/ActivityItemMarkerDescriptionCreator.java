/*
 * Recreates ActivityItemMarkerDescription instances by reading a single JSON string from the
 * parcel and deserializing it with JSONUtils. It also allocates typed arrays for the Parcelable
 * framework.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

final class ActivityItemMarkerDescriptionCreator implements Parcelable.Creator<ActivityItemMarkerDescription> {

    @Override
    public ActivityItemMarkerDescription createFromParcel(Parcel source) {
        String json = source.readString();
        return JSONUtils.fromJson(json, ActivityItemMarkerDescription.class);
    }

    @Override
    public ActivityItemMarkerDescription[] newArray(int size) {
        return new ActivityItemMarkerDescription[size];
    }

}
