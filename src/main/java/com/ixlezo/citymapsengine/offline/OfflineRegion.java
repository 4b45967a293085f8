/*
 * Holds one region's identity, codes, center, bounding box, population, slug, snippet and offline
 * package count, and carries them across Android Parcel boundaries. The protected Parcel
 * constructor reads the fields in the same order that writeToParcel writes them. CREATOR calls
 * that constructor whenever a parcel is unpacked into a new instance. The class exposes getters
 * only, so field values come either from a parcel or from the defaults of the no-argument
 * constructor.
 */
package com.ixlezo.citymapsengine.offline;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;

public class OfflineRegion implements Parcelable {
    private String mId;
    private String mName;
    private String mStateCode;
    private String mCountryCode;
    private LonLat mCenter;
    private LonLatBounds mBoundingBox;
    private int mPopulation;
    private String mSlug;
    private String mSnippet;

    /**
     * Starts at zero for objects built with the no-argument constructor; parceled copies carry
     * whatever count was written.
     */
    private int mOfflinePackageCount = 0;

    public OfflineRegion() {}

    /**
     * Every read must mirror the write order in writeToParcel, because a reordered or one-sided
     * field shifts all later reads. The nested LonLat and LonLatBounds are read with their own
     * class loaders so they can be instantiated.
     */
    protected OfflineRegion(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mStateCode = in.readString();
        mCountryCode = in.readString();
        mCenter = in.readParcelable(LonLat.class.getClassLoader());
        mBoundingBox = in.readParcelable(LonLatBounds.class.getClassLoader());
        mPopulation = in.readInt();
        mSlug = in.readString();
        mSnippet = in.readString();
        mOfflinePackageCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mStateCode);
        dest.writeString(mCountryCode);
        dest.writeParcelable(mCenter, flags);
        dest.writeParcelable(mBoundingBox, flags);
        dest.writeInt(mPopulation);
        dest.writeString(mSlug);
        dest.writeString(mSnippet);
        dest.writeInt(mOfflinePackageCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<OfflineRegion> CREATOR = new Parcelable.Creator<OfflineRegion>() {
        @Override
        public OfflineRegion createFromParcel(Parcel in) {
            return new OfflineRegion(in);
        }

        @Override
        public OfflineRegion[] newArray(int size) {
            return new OfflineRegion[size];
        }
    };

    // Getters
    public String getId() { return mId; }
    public String getName() { return mName; }
    public String getStateCode() { return mStateCode; }
    public String getCountryCode() { return mCountryCode; }
    public LonLat getCenter() { return mCenter; }
    public LonLatBounds getBoundingBox() { return mBoundingBox; }
    public int getPopulation() { return mPopulation; }
    public String getSlug() { return mSlug; }
    public String getSnippet() { return mSnippet; }
    public int getOfflinePackageCount() { return mOfflinePackageCount; }


}
