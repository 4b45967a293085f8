/*
 * Models the category kind of search-result taxonomy entry, built from an offline search result,
 * from a bare id, or empty, and rebuilt from a parcel through a single JSON string.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.util.JSONUtils;

public class SearchResultTaxonomy$Category
        extends SearchResultTaxonomy {
    public static final Parcelable.Creator<SearchResultTaxonomy$Category> CREATOR = new Parcelable.Creator<SearchResultTaxonomy$Category>() {
        @Override
        public SearchResultTaxonomy$Category createFromParcel(Parcel parcel) {
            // The parcel must hold the whole entry as one string, which is passed with this class
            // to JSONUtils.fromJson to build the object.
            String json = parcel.readString();
            return JSONUtils.<SearchResultTaxonomy$Category>fromJson(json, SearchResultTaxonomy$Category.class);
        }

        @Override
        public SearchResultTaxonomy$Category[] newArray(int size) {
            return new SearchResultTaxonomy$Category[size];
        }
    };

    /**
     * Calls the superclass no-arg constructor, so no CATEGORY type is passed up here, unlike the
     * Tag no-arg constructor.
     */
    public SearchResultTaxonomy$Category() {
    }

    public SearchResultTaxonomy$Category(OfflineSearchResult o) {
        super(o, IxlezoObject$ObjectType.CATEGORY);
        this.mLogoImage = o.logoImage;
        this.mCategoryIcon = o.categoryIcon;
    }

    public SearchResultTaxonomy$Category(String id) {
        super(IxlezoObject$ObjectType.CATEGORY);
        // The id also serves as the display name.
        this.setId(id);
        this.setName(id);
    }
}
