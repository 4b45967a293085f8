/*
 * Rebuilds Region objects from parcels through Region's protected Parcel constructor and allocates
 * Region arrays.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RegionCreator implements  Parcelable.Creator<Region> {

    @Override
    public Region createFromParcel(Parcel in) {
        return new Region(in);
    }

    @Override
    public Region[] newArray(int size) {
        return new Region[size];
    }
}
