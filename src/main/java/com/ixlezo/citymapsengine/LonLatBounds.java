/*
 * An axis-aligned box in longitude/latitude, given by a min and a max corner, with tests, growth
 * and padding. The constructors copy the corners, while set, pad and extend change them in place,
 * so a LonLat taken from the min or max field follows those changes. Every test treats edges as
 * inside and assumes min is not greater than max on either axis.
 */
package com.ixlezo.citymapsengine;

import android.os.Parcel;
import android.os.Parcelable;

public class LonLatBounds implements Parcelable {
    public LonLat min;
    public LonLat max;

    public LonLatBounds(LonLat min, LonLat max) {
        this.min = new LonLat(min.longitude, min.latitude);
        this.max = new LonLat(max.longitude, max.latitude);
    }

    public LonLatBounds(double minX, double minY, double maxX, double maxY) {
        this.min = new LonLat(minX, minY);
        this.max = new LonLat(maxX, maxY);
    }

    //
    // Parcelable
    //
    protected LonLatBounds(Parcel in) {
        // Reads the corners in the order writeToParcel writes them, min then max.
        min = in.readParcelable(LonLat.class.getClassLoader());
        max = in.readParcelable(LonLat.class.getClassLoader());
    }

    public static final Creator<LonLatBounds> CREATOR = new Creator<LonLatBounds>() {
        @Override
        public LonLatBounds createFromParcel(Parcel in) {
            return new LonLatBounds(in);
        }

        @Override
        public LonLatBounds[] newArray(int size) {
            return new LonLatBounds[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(min, flags);
        dest.writeParcelable(max, flags);
    }

    //
    // Public Functions
    //
    public LonLat getCenter() {
        // Plain mean of the corners: [0,0]-[10,4] gives (5,2).
        return new LonLat((min.longitude + max.longitude) / 2.0, (min.latitude + max.latitude) / 2.0);
    }

    public void set(LonLatBounds l) {
        // Copies values into the existing corner objects rather than replacing them.
        min.set(l.min);
        max.set(l.max);
    }

    public boolean contains(LonLatBounds r) {
        // Inclusive: r may share edges with this box. Example: [0,0]-[10,10] contains
        // [2,2]-[10,10] but not [2,2]-[11,10].
        return !(min.longitude > r.min.longitude || min.latitude > r.min.latitude ||
                max.longitude < r.max.longitude || max.latitude < r.max.latitude);
    }

    public boolean contains(LonLat pt) {
        return !(min.longitude > pt.longitude || min.latitude > pt.latitude ||
                max.longitude < pt.longitude || max.latitude < pt.latitude);
    }

    public boolean intersects(LonLatBounds r) {
        // Touching counts. Example: [0,0]-[10,10] and [10,5]-[20,6] intersect, because 10 < 10 is
        // false at the shared longitude edge.
        return !(min.longitude > r.max.longitude || min.latitude > r.max.latitude ||
                max.longitude < r.min.longitude || max.latitude < r.min.latitude);
    }

    public double getWidth() {
        return max.longitude - min.longitude;
    }

    public double getHeight() {
        return max.latitude - min.latitude;
    }

    public void pad(double factorX, double factorY) {
        // Half of the added span goes on each side. Example: width 10 with factorX 0.2 moves each
        // longitude edge out by 1, giving width 12. A negative factor shrinks the box.
        double hX = getWidth() * factorX * 0.5;
        double hY = getHeight() * factorY * 0.5;

        min.longitude -= hX;
        min.latitude -= hY;
        max.longitude += hX;
        max.latitude += hY;
    }

    public void extend(LonLat pt) {
        extend(pt.longitude, pt.latitude);
    }

    public void extend(double x, double y) {
        // Grows each side only as far as needed. Example: [0,0]-[10,10] extended by (12,-3)
        // becomes [0,-3]-[12,10].
        min.longitude = Math.min(min.longitude, x);
        min.latitude = Math.min(min.latitude, y);
        max.longitude = Math.max(max.longitude, x);
        max.latitude = Math.max(max.latitude, y);
    }

    @Override
    public boolean equals(Object obj) {
        boolean bEq = false;

        if (obj instanceof LonLatBounds) {
            LonLatBounds b = (LonLatBounds)obj;
            if (min.equals(b.min) && max.equals(b.max)) {
                bEq = true;
            }
        }

        return bEq;
    }
}
