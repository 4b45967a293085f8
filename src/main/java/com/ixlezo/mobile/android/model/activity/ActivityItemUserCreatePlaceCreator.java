/*
 * Recreates ActivityItemUserCreatePlace instances from a parcel by reading one JSON string and
 * deserializing it through JSONUtils, and provides typed arrays for the Parcelable framework.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

final class ActivityItemUserCreatePlaceCreator implements Parcelable.Creator<ActivityItemUserCreatePlace> {

    @Override
    public ActivityItemUserCreatePlace createFromParcel(Parcel source) {
        String json = source.readString();
        return JSONUtils.fromJson(json, ActivityItemUserCreatePlace.class);
    }

    @Override
    public ActivityItemUserCreatePlace[] newArray(int size) {
        return new ActivityItemUserCreatePlace[size];
    }

}
