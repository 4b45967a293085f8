/*
 * A camera position made of center, zoom, orientation and tilt, which can be passed through a
 * Parcel. The main constructor checks zoom and orientation and copies the center, and the copy
 * constructor copies the center too. Equality compares centers exactly and the three numbers
 * within 0.01.
 */
package com.ixlezo.citymapsengine;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPosition implements Parcelable {
    public LonLat center;
    public float zoom;
    public double orientation;
    public double tilt;

    public MapPosition(LonLat center, float zoom, double orientation, double tilt) {
        // Only a negative zoom is rejected here; no upper bound is checked.
        if (zoom < 0.0f) {
            throw new IllegalArgumentException("Zoom must be within the range [0..30]");
        }

        // Both ends are allowed, so 0 and 360 are valid. Tilt is not checked at all.
        if (orientation < 0.0 || orientation > 360.0) {
            throw new IllegalArgumentException("Orientation must be within the range [0..360]");
        }

        // A null center throws NullPointerException in the LonLat copy constructor.
        this.center = new LonLat(center);
        this.zoom = zoom;
        this.orientation = orientation;
        this.tilt = tilt;
    }

    public MapPosition(MapPosition pos) {
        center = new LonLat(pos.center);
        zoom = pos.zoom;
        orientation = pos.orientation;
        tilt = pos.tilt;
    }

    //
    // Parcelable
    //
    protected MapPosition(Parcel in) {
        // The Parcel path skips the constructor checks. It reads the fields in the order
        // writeToParcel writes them.
        center = in.readParcelable(LonLat.class.getClassLoader());
        zoom = in.readFloat();
        orientation = in.readDouble();
        tilt = in.readDouble();
    }

    public static final Creator<MapPosition> CREATOR = new Creator<MapPosition>() {
        @Override
        public MapPosition createFromParcel(Parcel in) {
            return new MapPosition(in);
        }

        @Override
        public MapPosition[] newArray(int size) {
            return new MapPosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(center, flags);
        dest.writeFloat(zoom);
        dest.writeDouble(orientation);
        dest.writeDouble(tilt);
    }

    //
    // Public Functions
    //
    @Override
    public boolean equals(Object obj) {
        boolean bEq = true;
        if (this == obj) {
            bEq = true;
        } else if (obj == null || !(obj instanceof MapPosition)) {
            bEq = false;
        } else {
            MapPosition pos = (MapPosition)obj;
            // Two null centers count as equal here, and one null center makes the positions
            // unequal.
            bEq = bEq && ((this.center == null && pos.center == null) ||
                    (this.center != null && pos.center != null &&
                            this.center.equals(pos.center)));
            // Example: zooms 12.004 and 12.0 are equal, but 12.02 and 12.0 are not. Orientations 0
            // and 360 differ by 360, so they are not equal.
            bEq = bEq && Math.abs(this.zoom - pos.zoom) < 0.01;
            bEq = bEq && Math.abs(this.orientation - pos.orientation) < 0.01;
            bEq = bEq && Math.abs(this.tilt - pos.tilt) < 0.01;
        }

        return bEq;
    }
}
