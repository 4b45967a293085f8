/*
 * Recreates ActivityItemLike instances from a parcel by reading one JSON string and deserializing
 * it with JSONUtils, so the parcel must hold the whole item as that single string.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

final class ActivityItemLikeCreator implements Parcelable.Creator<ActivityItemLike> {

    @Override
    public ActivityItemLike createFromParcel(Parcel source) {
        String json = source.readString();
        return JSONUtils.fromJson(json, ActivityItemLike.class);
    }

    @Override
    public ActivityItemLike[] newArray(int size) {
        return new ActivityItemLike[size];
    }

}
