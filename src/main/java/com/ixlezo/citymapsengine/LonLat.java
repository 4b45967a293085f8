/*
 * A mutable longitude/latitude pair that can be passed through an Android Parcel. Parceling writes
 * longitude then latitude as doubles, and the Parcel constructor reads them back in that order, so
 * the two must change together. Equality is exact on both values, and hashCode is built to agree
 * with it.
 */
package com.ixlezo.citymapsengine;

import android.os.Parcel;
import android.os.Parcelable;

public class LonLat implements Parcelable {
    public double longitude;
    public double latitude;

    public LonLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public LonLat(LonLat lonlat) {
        this.longitude = lonlat.longitude;
        this.latitude = lonlat.latitude;
    }

    public LonLat() {
        this.longitude = 0.0;
        this.latitude = 0.0;
    }

    //
    // Parcelable
    //
    protected LonLat(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    /**
     * Parcel readers, such as the ones in LonLatBounds and MapPosition, use this to rebuild
     * instances.
     */
    public static final Creator<LonLat> CREATOR = new Creator<LonLat>() {
        @Override
        public LonLat createFromParcel(Parcel in) {
            return new LonLat(in);
        }

        @Override
        public LonLat[] newArray(int size) {
            return new LonLat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    //
    // Public Functions
    //
    public void set(LonLat l) {
        this.longitude = l.longitude;
        this.latitude = l.latitude;
    }

    public double getDistanceMeters(LonLat l) {
        return MapUtil.getDistanceMeters(this, l);
    }

    @Override
    public boolean equals(Object obj) {
        boolean bEq = false;

        if (obj instanceof LonLat) {
            LonLat l = (LonLat)obj;
            // Exact comparison with no tolerance. 0.0 and -0.0 count as equal, and a NaN
            // coordinate never equals anything, not even itself.
            if ((l.longitude == this.longitude) && (l.latitude == this.latitude)) {
                bEq = true;
            }
        }

        return bEq;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, as equals() treats the two as equal.
        long lon = Double.doubleToLongBits(this.longitude + 0.0);
        long lat = Double.doubleToLongBits(this.latitude + 0.0);
        // Each double's 64 bits are folded to 32 by xoring the two halves, and the results are
        // combined as 31 * lon + lat.
        return 31 * (int)(lon ^ (lon >>> 32)) + (int)(lat ^ (lat >>> 32));
    }
}
