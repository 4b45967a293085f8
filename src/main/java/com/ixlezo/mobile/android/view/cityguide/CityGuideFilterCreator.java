/*
 * Rebuilds CityGuideFilter objects from a Parcel by handing the Parcel to the filter's own
 * constructor, which reads the fields.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.os.Parcel;
import android.os.Parcelable;

final class CityGuideFilterCreator implements Parcelable.Creator<CityGuideFilter> {

    @Override
    public CityGuideFilter createFromParcel(Parcel in) {
        return new CityGuideFilter(in);
    }

    @Override
    public CityGuideFilter[] newArray(int size) {
        // Array slots start null until the framework fills them.
        return new CityGuideFilter[size];
    }
}
