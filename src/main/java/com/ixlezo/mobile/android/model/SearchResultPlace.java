/*
 * Holds a place search hit built two ways: Gson fills it from online JSON, or the second
 * constructor copies an offline engine result. convertToBusinessData builds the engine's
 * BusinessData from these fields. convertToPlace wraps that in a Place and then adds zip and
 * price, which the BusinessData is not given.
 */
package com.ixlezo.mobile.android.model;

import android.text.TextUtils;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.google.gson.annotations.SerializedName;

/**
 * A place search hit, online or offline. It carries the place fields a result list and the map
 * need; convertToPlace gives the Place.
 */
public class SearchResultPlace extends SearchResult {

    @SerializedName("bid")
    public String mBusinessId;

    @SerializedName("lon")
    private double mLon;

    @SerializedName("lat")
    private double mLat;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("city")
    private String mCity;

    @SerializedName("state")
    private String mState;

    @SerializedName("zip")
    private String mZip;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("category_id")
    private int mCategoryId;

    @SerializedName("category_name")
    private String mCategoryName;

    @SerializedName("category_icon")
    private int mCategoryIcon;

    @SerializedName("logo_image")
    private int mLogoImage;

    @SerializedName("rating")
    private float mRating;

    @SerializedName("price")
    private int mPrice;

    /**
     * Kept as an array, while the offline result and BusinessData carry phrases as one
     * comma-separated string. The constructor splits that string and convertToBusinessData joins
     * the array back.
     */
    @SerializedName("phrases")
    private String[] mPhrases;

    /**
     * Distance in meters from the point searched around.
     */
    @SerializedName("distance")
    public double mDistance;

    /**
     * The latest activity at the place, when the search asked for activity.
     */
    @SerializedName("activity")
    public ActivityItem mActivity;

    public SearchResultPlace() {
        super(IxlezoObject.ObjectType.PLACE);
    }

    /**
     * Distance and activity are not in the offline result, so they stay at their defaults of 0 and
     * null.
     */
    public SearchResultPlace(OfflineSearchResult result) {
        super(result, IxlezoObject.ObjectType.PLACE);
        mBusinessId = result.objectId;
        // Without a location the coordinates stay 0, so getLocation returns (0, 0) for such a hit.
        if (result.location != null) {
            mLon = result.location.longitude;
            mLat = result.location.latitude;
        }
        mAddress = result.address;
        mCity = result.city;
        mState = result.state;
        mZip = result.zip;
        mCountry = result.country;
        mPhone = result.phone;
        mCategoryId = result.categoryId;
        mCategoryName = result.categoryName;
        mCategoryIcon = result.categoryIcon;
        mLogoImage = result.logoImage;
        mRating = result.rating;
        mPrice = result.price;
        // An empty or null string gives null rather than an array. "a,b" gives {"a", "b"}, while
        // "" would otherwise split into one empty element.
        mPhrases = TextUtils.isEmpty(result.phrases) ? null : result.phrases.split(",");
    }

    public LonLat getLocation() {
        return new LonLat(mLon, mLat);
    }

    public BusinessData convertToBusinessData() {
        BusinessData data = new BusinessData();
        data.setBusinessId(mBusinessId);
        data.setName(getName());
        data.setPhoneNumber(mPhone);
        data.setLogoId(mLogoImage);
        data.setCategoryIconId(mCategoryIcon);
        data.setCategoryId(mCategoryId);
        data.setCategoryName(mCategoryName);
        data.setAddress(mAddress);
        data.setCity(mCity);
        data.setState(mState);
        data.setCountry(mCountry);
        data.setLocation(getLocation());
        data.setStarRating(mRating);
        // Null phrases leave the BusinessData phrases unset. {"a", "b"} is joined back to "a,b".
        if (mPhrases != null) {
            data.setPhrases(TextUtils.join(",", mPhrases));
        }
        return data;
    }

    /**
     * A Place with this hit's fields; the activity is not copied.
     */
    public Place convertToPlace() {
        Place place = new Place(convertToBusinessData());
        place.setZip(mZip);
        place.setPrice(mPrice);
        return place;
    }
}
