package com.ixlezo.mobile.android.model;

import com.ixlezo.citymapsengine.LonLat;
import com.google.gson.a.c;

public class SearchResultTaxonomy$NearCity {
    @c(a = "name")
    public String mName;
    @c(a = "lat")
    public double mLat;
    @c(a = "lon")
    public double mLon;

    /**
     * Back-reference to the owning result, set only here; it has no JSON key.
     */
    final SearchResultTaxonomy mTaxonomy;

    public SearchResultTaxonomy$NearCity(SearchResultTaxonomy st) {
        this.mTaxonomy = st;
    }

    /**
     * Longitude goes first, so mLon precedes mLat.
     */
    public LonLat getLocation() {
        return new LonLat(mLon, mLat);
    }
}
