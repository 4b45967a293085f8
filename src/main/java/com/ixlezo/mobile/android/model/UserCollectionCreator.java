/*
 * Rebuilds a UserCollection from a Parcel that holds two strings in order: the collection's JSON,
 * then a JSON array of its markers.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;
import com.ixlezo.mobile.android.util.LogEx;

import java.util.ArrayList;
import java.util.Arrays;

final class UserCollectionCreator implements Parcelable.Creator<UserCollection> {
    @Override
    public UserCollection createFromParcel(Parcel in) {
        // Parcels are read in sequence, so this read must come before the marker read to match the
        // order they were written.
        UserCollection collection = JSONUtils.fromJson(in.readString(), UserCollection.class);
        String markerString = in.readString();
        // When the marker string is null or empty, the collection keeps whatever mMarkers the JSON
        // parse produced.
        if (markerString != null && markerString.length() > 0) {
            LogEx.d("Markers String Length Out: " + markerString.length());
            UserCollectionMarker[] markers = JSONUtils.fromJson(markerString, UserCollectionMarker[].class);
            LogEx.d("Num Markers: " + markers.length);
            // Mutable copy, since markers are later added and removed.
            collection.mMarkers = new ArrayList<>(Arrays.asList(markers));
        }
        return collection;
    }

    @Override
    public UserCollection[] newArray(int size) {
        return new UserCollection[size];
    }
}
