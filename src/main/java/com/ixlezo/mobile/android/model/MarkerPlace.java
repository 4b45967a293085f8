/*
 * Models a place as it appears in a collection marker, filled from JSON, and converts it into the
 * map engine's BusinessData or into a full Place built from that data. Its id and name accessors
 * read and write the business id and name, and getType always reports PLACE. Parceling writes the
 * whole object as one JSON string, and CREATOR parses one string back, so every Gson-serialized
 * field crosses the Parcel together.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a place returned in a collection marker, but can only provide
 * limited information about it.
 */
public class MarkerPlace extends IxlezoObservable implements Parcelable {

    @SerializedName(value = "address")
    private String mAddress;

    @SerializedName(value = "bid")
    private String mBusinessId;

    @SerializedName(value = "category")
    private Category mCategory;

    @SerializedName(value = "city")
    private String mCity;

    @SerializedName(value = "country")
    private String mCountry;

    @SerializedName(value = "lat")
    private double mLatitude;

    @SerializedName(value = "logo_image")
    private int mLogoImageId;

    @SerializedName(value = "lon")
    private double mLongitude;

    @SerializedName(value = "name")
    private String mName;

    @SerializedName(value = "state")
    private String mState;

    @SerializedName(value = "visibility")
    public int mVisibility;

    @SerializedName(value = "rating")
    private float mRating;

    /**
     * Copies each field into a new BusinessData and takes the category icon, id and short name
     * from mCategory. A marker with no category therefore throws NullPointerException here, and
     * the same holds for convertToPlace and getLogoImageUrl.
     */
    public BusinessData convertToBusinessData() {
        BusinessData data = new BusinessData();
        data.setBusinessId(getId());
        data.setName(getName());
        data.setLogoId(mLogoImageId);
        data.setCategoryIconId(mCategory.mCategoryIcon);
        data.setCategoryId(mCategory.mCategoryId);
        data.setCategoryName(mCategory.mShortName);
        data.setAddress(mAddress);
        data.setCity(mCity);
        data.setState(mState);
        data.setCountry(mCountry);
        data.setLocation(getLocation());
        data.setStarRating(mRating);
        return data;
    }

    public Place convertToPlace() {
        return new Place(convertToBusinessData());
    }

    /**
     * LonLat takes longitude first, the reverse of the field order lat/lon in the JSON; for
     * example, lat 40.7 and lon -74.0 become LonLat(-74.0, 40.7).
     */
    private LonLat getLocation() {
        return new LonLat(mLongitude, mLatitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        this.mName = mName;
    }

    public String getLogoImageUrl(Context context) {
        // The URL is resolved by Place's static helper from the logo image id and the category
        // icon, and the Context is handed through unchanged.
        return Place.getLogoImageUrl(context, mLogoImageId, mCategory.mCategoryIcon);
    }

    @Override
    public IxlezoObject.ObjectType getType() {
        return IxlezoObject.ObjectType.PLACE;
    }

    @Override
    public String getId() {
        return mBusinessId;
    }

    @Override
    public void setId(String mBusinessId) {
        this.mBusinessId = mBusinessId;
    }

    public static final Parcelable.Creator<MarkerPlace> CREATOR = new Parcelable.Creator<MarkerPlace>() {

        @Override
        public MarkerPlace createFromParcel(Parcel source) {
            return JSONUtils.fromJson(source.readString(), MarkerPlace.class);
        }

        @Override
        public MarkerPlace[] newArray(int size) {
            return new MarkerPlace[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors CREATOR: exactly one JSON string is written, and exactly one is read back.
        dest.writeString(JSONUtils.toJson(this));
    }

}
