/*
 * Holds a min and a max Point read by Gson from the keys "min" and "max", converts to and from the
 * map engine's LonLatBounds, and is parcelable by writing min and then max.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLatBounds;
import com.google.gson.annotations.SerializedName;

/**
 * A bounding box defined by a min and a max {@link Point}
 */
public class BoundingBox implements Parcelable {

    public static final Parcelable.Creator<BoundingBox> CREATOR = new Creator<BoundingBox>() {
        @Override
        public BoundingBox createFromParcel(Parcel source) {
            return new BoundingBox(source);
        }

        @Override
        public BoundingBox[] newArray(int size) {
            return new BoundingBox[size];
        }
    };

    @SerializedName("min")
    private Point mMin;
    @SerializedName("max")
    private Point mMax;

    /**
     * Gives Gson a no-argument constructor for deserialization.
     */
    private BoundingBox() {
    }

    public BoundingBox(Point min, Point max) {
        mMin = min;
        mMax = max;
    }

    public BoundingBox(LonLatBounds lonLatBounds) {
        mMin = new Point(lonLatBounds.min);
        mMax = new Point(lonLatBounds.max);
    }

    public LonLatBounds toLonLatBounds() {
        // Both corners must be non-null; callers can check isZero first.
        return new LonLatBounds(mMin.toLonLat(), mMax.toLonLat());
    }

    public Point getMin() {
        return mMin;
    }

    public Point getMax() {
        return mMax;
    }

    public boolean isZero() {
        // Since && binds tighter than ||, this is true when either corner is missing or when both
        // are zero; one zero corner beside a non-zero one gives false.
        return mMin == null || mMax == null ||
                mMin.isZero() && mMax.isZero();
    }

    // parcelable stuff

    protected BoundingBox(Parcel in) {
        // Read order must match writeToParcel: min first, then max.
        this.mMin = in.readParcelable(Point.class.getClassLoader());
        this.mMax = in.readParcelable(Point.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mMin, flags);
        dest.writeParcelable(this.mMax, flags);
    }
}
