/*
 * Gson maps this coordinate pair from lon and lat JSON, and it converts to and from the map
 * engine's LonLat. Parceling writes longitude then latitude, and the Parcel constructor must read
 * them in that order.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLat;
import com.google.gson.annotations.SerializedName;

/**
 * A longitude/latitude point as the server sends it, e.g. a region's center or a box corner.
 */
public class Point implements Parcelable {

    public static final Parcelable.Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel source) {
            return new Point(source);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @SerializedName("lon")
    public double longitude;

    @SerializedName("lat")
    public double latitude;

    /**
     * Lets Gson create points; Gson can use a private no-argument constructor.
     */
    private Point() {
    }

    public Point(LonLat lonLat) {
        longitude = lonLat.longitude;
        latitude = lonLat.latitude;
    }

    protected Point(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    public LonLat toLonLat() {
        return new LonLat(longitude, latitude);
    }

    public boolean isZero() {
        // Compares exactly with 0, so (0, 0) is zero but (0, 0.000001) is not. Gson leaves both
        // fields at 0 when lon and lat are absent.
        return longitude == 0 && latitude == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }
}
