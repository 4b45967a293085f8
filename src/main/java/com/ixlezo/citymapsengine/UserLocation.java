/*
 * Carries the user's map position across Android parcels by writing and reading its single LonLat
 * field, so the location can be passed between components.
 */
package com.ixlezo.citymapsengine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's position as the map engine last received it from the location source.
 */
public class UserLocation implements Parcelable {
    public LonLat position;

    public UserLocation() {
        position = new LonLat();
    }

    //
    // Parcelable
    //
    protected UserLocation(Parcel in) {
        // Reads the position with LonLat's class loader, matching the one writeParcelable in
        // writeToParcel; any field added later must be written and read in the same order.
        position = in.readParcelable(LonLat.class.getClassLoader());
    }

    public static final Creator<UserLocation> CREATOR = new Creator<UserLocation>() {
        @Override
        public UserLocation createFromParcel(Parcel in) {
            return new UserLocation(in);
        }

        @Override
        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(position, flags);
    }
}
