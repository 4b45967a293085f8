/*
 * Abstract base for photos from different providers, declaring the user, caption, date, URL and
 * like accessors that each subclass implements. It keeps only the provider code and an optional
 * place name, and writes them to a Parcel first. A subclass's Parcel constructor must therefore
 * call super(in) before it reads its own fields, in the same order it wrote them.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Represents a photo item in the app. Could be from Ixlezo, Foursquare,
 * or elsewhere.
 */
public abstract class PhotoItem implements Parcelable {

    static final int PROVIDER_FOURSQUARE = 2;

    public static final int PROVIDER_IXLEZO = 1;
    public static final int PROVIDER_THIRD_PARTY = 3;
    private static final int PROVIDER_UNKNOWN = 0;
    private String mPlaceName;

    /**
     * The provider from which the photo came.
     */
    private int mProvider = PROVIDER_UNKNOWN;

    PhotoItem(int provider) {
        mProvider = provider;
    }

    PhotoItem(Parcel in) {
        mProvider = in.readInt();
        mPlaceName = in.readString();
    }

    public abstract String getUserAvatarUrl();

    public abstract String getUserAvatarUrl(int width, int height);

    public abstract String getUsername();

    public abstract CharSequence getCaption();

    public abstract Date getDate();

    public abstract String getPhotoUrl();

    public abstract String getPhotoUrl(int size);

    public abstract String getPhotoUrl(int width, int height);

    public abstract String getActivityId();

    public abstract int getLikeCount();

    public abstract boolean isLiked();

    public String getPlaceName() {
        return mPlaceName;
    }

    void setPlaceName(String name) {
        mPlaceName = name;
    }

    public int getProvider() {
        return mProvider;
    }

    public void setProvider(int provider) {
        mProvider = provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProvider);
        dest.writeString(mPlaceName);
    }

}
