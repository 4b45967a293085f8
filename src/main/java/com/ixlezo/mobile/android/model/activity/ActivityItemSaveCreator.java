/*
 * Recreates ActivityItemSave instances from a parcel holding one JSON string, deserialized through
 * JSONUtils, and allocates typed arrays on request.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

final class ActivityItemSaveCreator implements Parcelable.Creator<ActivityItemSave> {

    @Override
    public ActivityItemSave createFromParcel(final Parcel source) {
        String json = source.readString();
        return JSONUtils.fromJson(json, ActivityItemSave.class);
    }

    @Override
    public ActivityItemSave[] newArray(final int size) {
        return new ActivityItemSave[size];
    }

}
