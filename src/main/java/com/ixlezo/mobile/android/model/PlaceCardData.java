/*
 * Pairs a place with an optional activity item for a card, serialized by Gson under "place" and
 * "activity" and passed between components as a Parcelable. from() wraps each place of a list with
 * no activity. Parceling writes the place and then the activity, and the Parcel constructor reads
 * them back in that order.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlaceCardData implements Parcelable {

    @SerializedName("place")
    public final Place mPlace;

    @SerializedName("activity")
    public ActivityItem mActivityItem;

    private PlaceCardData(Place place) {
        mPlace = place;
    }

    public PlaceCardData(Place place, ActivityItem activityItem) {
        mPlace = place;
        mActivityItem = activityItem;
    }

    /**
     * The MarkerPlace is converted into a new Place, so mPlace is always a Place.
     */
    public PlaceCardData(MarkerPlace place, ActivityItem activityItem) {
        mPlace = new Place(place);
        mActivityItem = activityItem;
    }

    public static ArrayList<PlaceCardData> from(List<Place> places) {
        if (places == null) {
            // A null list gives null rather than an empty list; an empty list gives an empty
            // ArrayList.
            return null;
        }

        // Sized to the input, so three places give three cards, each with a null activity.
        ArrayList<PlaceCardData> list = new ArrayList<>(places.size());
        for (Place place : places) {
            list.add(new PlaceCardData(place));
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPlace, flags);
        dest.writeParcelable(mActivityItem, flags);
    }

    private PlaceCardData(Parcel source) {
        // Uses this class's class loader to resolve both parcelables; the order must match
        // writeToParcel.
        mPlace = source.readParcelable(getClass().getClassLoader());
        mActivityItem = source.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<PlaceCardData> CREATOR = new Creator<PlaceCardData>() {
        @Override
        public PlaceCardData createFromParcel(Parcel source) {
            return new PlaceCardData(source);
        }

        @Override
        public PlaceCardData[] newArray(int size) {
            return new PlaceCardData[size];
        }
    };
}
