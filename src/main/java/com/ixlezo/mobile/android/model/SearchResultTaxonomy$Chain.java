/*
 * Models the chain kind of search-result taxonomy entry, built from an offline search result, from
 * a name and id pair, or empty, and rebuilt from a parcel through a single JSON string.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.util.JSONUtils;

public class SearchResultTaxonomy$Chain
        extends SearchResultTaxonomy {
    public static final Parcelable.Creator<SearchResultTaxonomy$Chain> CREATOR = new Parcelable.Creator<SearchResultTaxonomy$Chain>() {
        @Override
        public SearchResultTaxonomy$Chain createFromParcel(Parcel parcel) {
            // The parcel must hold the whole entry as one string, which is passed with this class
            // to JSONUtils.fromJson to build the object.
            String json = parcel.readString();
            return JSONUtils.<SearchResultTaxonomy$Chain>fromJson(json, SearchResultTaxonomy$Chain.class);
        }

        @Override
        public SearchResultTaxonomy$Chain[] newArray(int size) {
            return new SearchResultTaxonomy$Chain[size];
        }
    };

    public SearchResultTaxonomy$Chain() {
    }

    public SearchResultTaxonomy$Chain(OfflineSearchResult o) {
        super(o, IxlezoObject$ObjectType.CHAIN);
        this.mLogoImage = o.logoImage;
        this.mCategoryIcon = o.categoryIcon;
    }

    /**
     * The first argument becomes the name and the second the id, so callers must not swap them.
     */
    public SearchResultTaxonomy$Chain(String sid, String id) {
        super(IxlezoObject$ObjectType.CHAIN);
        this.setId(id);
        this.setName(sid);
    }
}
