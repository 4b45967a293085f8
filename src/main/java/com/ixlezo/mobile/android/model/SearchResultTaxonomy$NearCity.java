/*
 * Holds a nearby city's name and coordinates, filled by Gson from the JSON keys name, lat and lon,
 * and linked to its taxonomy.
 */
package com.ixlezo.mobile.android.model;

import com.ixlezo.citymapsengine.LonLat;
import com.google.gson.annotations.SerializedName;

public class SearchResultTaxonomy$NearCity {
    @SerializedName("name")
    public String mName;
    @SerializedName("lat")
    public double mLat;
    @SerializedName("lon")
    public double mLon;

    final SearchResultTaxonomy mTaxonomy;

    public SearchResultTaxonomy$NearCity(SearchResultTaxonomy st) {
        this.mTaxonomy = st;
    }

    public LonLat getLocation() {
        // Longitude goes first, latitude second.
        return new LonLat(mLon, mLat);
    }
}
