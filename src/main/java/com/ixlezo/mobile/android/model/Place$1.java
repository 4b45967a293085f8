/*
 * Rebuilds a Place from a parcel by reading one string and parsing it as JSON through JSONUtils.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

final class Place$1 implements Parcelable.Creator<Place> {

    @Override
    public Place createFromParcel(Parcel in) {
        return JSONUtils.fromJson(in.readString(), Place.class);
    }

    @Override
    public Place[] newArray(int size) {
        return new Place[size];
    }

}
