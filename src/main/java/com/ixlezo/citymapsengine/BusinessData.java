/*
 * A plain mutable value object for one business, passed between components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and the protected constructor reads them back
 * in that same order; CREATOR uses that constructor to rebuild single objects and arrays. Adjacent
 * businesses are written and read through the same CREATOR, so a business carries a full nested
 * copy of its neighbours. Every field except the adjacent array has a setter, so that array is
 * filled only by the parcel constructor.
 */
package com.ixlezo.citymapsengine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A business (venue) as the business layer and the offline search hand it to the app. Phrases
 * are one comma-separated string.
 */
public class BusinessData implements Parcelable {
    private String mBusinessId;
    private String mName;
    private String mPhoneNumber;
    private String mAddress;
    private String mCity;
    private String mState;
    private String mCountry;
    private String mPhrases;
    private String mCategoryName;
    private LonLat mLocation;
    private int mCategoryId;
    private int mCategoryIconId;
    private int mLogoId;
    private int mPrice;
    private int mPartner;
    private float mStarRating;
    /**
     * Businesses drawn at the same spot as this one; null when there are none.
     */
    private BusinessData[] mAdjacentBusinesses;

    /**
     * Leaves the strings, location and adjacent array null and the numbers zero until the setters
     * fill them.
     */
    public BusinessData() {}

    protected BusinessData(Parcel in) {
        // The read order must match writeToParcel().
        mBusinessId = in.readString();
        mName = in.readString();
        mPhoneNumber = in.readString();
        mAddress = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mCountry = in.readString();
        mPhrases = in.readString();
        mCategoryName = in.readString();
        // LonLat's class loader is needed because writeParcelable stores the class name before the
        // object; a null location comes back as null.
        mLocation = in.readParcelable(LonLat.class.getClassLoader());
        mCategoryId = in.readInt();
        mCategoryIconId = in.readInt();
        mLogoId = in.readInt();
        mPrice = in.readInt();
        mPartner = in.readInt();
        mStarRating = in.readFloat();
        // Each element is built by CREATOR, so the neighbours' own adjacent arrays are read
        // recursively.
        mAdjacentBusinesses = in.createTypedArray(CREATOR);
    }

    /**
     * Parcel calls createFromParcel to rebuild one business, and newArray to size typed arrays
     * such as the adjacent businesses.
     */
    public static final Creator<BusinessData> CREATOR = new Creator<BusinessData>() {
        @Override
        public BusinessData createFromParcel(Parcel in) {
            return new BusinessData(in);
        }

        @Override
        public BusinessData[] newArray(int size) {
            return new BusinessData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the written fields hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBusinessId);
        dest.writeString(mName);
        dest.writeString(mPhoneNumber);
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mCountry);
        dest.writeString(mPhrases);
        dest.writeString(mCategoryName);
        // A null location is allowed here and is read back as null.
        dest.writeParcelable(mLocation, flags);
        dest.writeInt(mCategoryId);
        dest.writeInt(mCategoryIconId);
        dest.writeInt(mLogoId);
        dest.writeInt(mPrice);
        dest.writeInt(mPartner);
        // A float is written here, so the read side must use readFloat at this same position.
        dest.writeFloat(mStarRating);
        // A null array is written as -1 and read back as null.
        dest.writeTypedArray(mAdjacentBusinesses, flags);
    }

    public String getBusinessId() { return mBusinessId; }
    public String getName() { return mName; }
    public String getPhoneNumber() { return mPhoneNumber; }
    public String getAddress() { return mAddress; }
    public String getCity() { return mCity; }
    public String getState() { return mState; }
    public String getCountry() { return mCountry; }
    public String getPhrases() { return mPhrases; }
    public String getCategoryName() { return mCategoryName; }
    public LonLat getLocation() { return mLocation; }
    public int getCategoryId() { return mCategoryId; }
    public int getCategoryIconId() { return mCategoryIconId; }
    public int getLogoId() { return mLogoId; }
    public int getPrice() { return mPrice; }
    public int getPartner() { return mPartner; }
    public float getStarRating() { return mStarRating; }
    /**
     * Returns the stored array itself, not a copy, so changes to its elements show in this object.
     */
    public BusinessData[] getAdjacentBusinesses() { return mAdjacentBusinesses; }

    /**
     * BusinessFilter keys a business by this id when it is added, so changing the id after adding
     * does not move it to a new key.
     */
    public void setBusinessId(String businessId) { mBusinessId = businessId; }
    public void setName(String name) { mName = name; }
    public void setPhoneNumber(String phoneNumber) { mPhoneNumber = phoneNumber; }
    public void setAddress(String address) { mAddress = address; }
    public void setCity(String city) { mCity = city; }
    public void setState(String state) { mState = state; }
    public void setCountry(String country) { mCountry = country; }
    public void setPhrases(String phrases) { mPhrases = phrases; }
    public void setCategoryName(String categoryName) { mCategoryName = categoryName; }
    public void setLocation(LonLat location) { mLocation = location; }
    public void setCategoryId(int categoryId) { mCategoryId = categoryId; }
    public void setCategoryIconId(int categoryIconId) { mCategoryIconId = categoryIconId; }
    public void setLogoId(int logoId) { mLogoId = logoId; }
    public void setPrice(int price) { mPrice = price; }
    public void setPartner(int partner) { mPartner = partner; }
    public void setStarRating(float starRating) { mStarRating = starRating; }
}
