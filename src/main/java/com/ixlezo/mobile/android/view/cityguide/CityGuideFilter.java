/*
 * Holds a city guide filter, a display name with two strings of collection and place category ids,
 * parsed by Gson from a JSON asset and passed between components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityGuideFilter implements Parcelable {

    @SerializedName("name") String name;
    @SerializedName("collection_cat_ids") String collectionIds;
    @SerializedName("place_cat_ids") String placeIds;

    public CityGuideFilter() {}

    /**
     * Reads name, collectionIds and placeIds in writeToParcel's order; reordering either side
     * swaps the values.
     */
    protected CityGuideFilter(Parcel in) {
        name = in.readString();
        collectionIds = in.readString();
        placeIds = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(collectionIds);
        dest.writeString(placeIds);
    }

    public static final Creator<CityGuideFilter> CREATOR = new Creator<CityGuideFilter>() {
        @Override
        public CityGuideFilter createFromParcel(Parcel in) {
            return new CityGuideFilter(in);
        }

        @Override
        public CityGuideFilter[] newArray(int size) {
            return new CityGuideFilter[size];
        }
    };

    /**
     * Reads the named asset as text, parses it into the wrapper and returns the list held under
     * the city_guide_filters key.
     */
    public static ArrayList<CityGuideFilter> createFromAsset(Context context, String filename) {
        String json = AssetUtils.readAsset(context, filename);

        CityGuideFiltersWrapper filtersWrapper = JSONUtils.fromJson(json, CityGuideFiltersWrapper.class);
        return filtersWrapper.filters;
    }

    /**
     * Matches the top-level JSON object, whose city_guide_filters array holds the filters.
     */
    protected static class CityGuideFiltersWrapper {
        @SerializedName("city_guide_filters") ArrayList<CityGuideFilter> filters;
    }
}
