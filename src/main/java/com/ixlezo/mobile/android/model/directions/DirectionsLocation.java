/*
 * Holds a place for directions: display text, a longitude/latitude point and a flag telling
 * whether it is the device's own position. It can travel inside a Parcel between Android
 * components, and currentUserLocation builds the device's own entry from the best fix MapUtils
 * finds.
 */
package com.ixlezo.mobile.android.model.directions;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.MapUtils;

public class DirectionsLocation implements Parcelable {

    public String displayText;
    public LonLat location;
    public boolean isUserLocation = false;

    /**
     * Reads fields in the exact order writeToParcel writes them, text, point, then flag byte;
     * changing one side alone mixes up the values.
     */
    protected DirectionsLocation(Parcel in) {
        displayText = in.readString();
        location = in.readParcelable(LonLat.class.getClassLoader());
        isUserLocation = (in.readByte() != 0);

    }

    public DirectionsLocation(String displayText, LonLat location) {
        this.displayText = displayText;
        this.location = location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayText);
        dest.writeParcelable(location, flags);
        dest.writeByte((byte) (isUserLocation ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectionsLocation> CREATOR = new Creator<DirectionsLocation>() {
        @Override
        public DirectionsLocation createFromParcel(Parcel in) {
            return new DirectionsLocation(in);
        }

        @Override
        public DirectionsLocation[] newArray(int size) {
            return new DirectionsLocation[size];
        }
    };

    /**
     * Returns null when no fix is available; otherwise the point takes longitude first, then
     * latitude, and the label comes from a string resource.
     */
    public static DirectionsLocation currentUserLocation(Context context) {

        DirectionsLocation directionsLocation = null;
        Location userLocation = MapUtils.findBestLocation(context);

        if (userLocation != null) {
            directionsLocation = new DirectionsLocation(context.getString(R.string.directions_user_location), new LonLat(userLocation.getLongitude(), userLocation.getLatitude()));
            directionsLocation.isUserLocation = true;
        }

        return directionsLocation;
    }
}
