/*
 * Models the tag kind of search-result taxonomy entry, built from an offline search result, from a
 * bare id, or empty, and rebuilt from a parcel through a single JSON string.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.util.JSONUtils;

public class SearchResultTaxonomy$Tag
        extends SearchResultTaxonomy {
    public static final Parcelable.Creator<SearchResultTaxonomy$Tag> CREATOR = new Parcelable.Creator<SearchResultTaxonomy$Tag>() {
        @Override
        public SearchResultTaxonomy$Tag createFromParcel(Parcel parcel) {
            // The parcel must hold the whole entry as one string, which is passed with this class
            // to JSONUtils.fromJson to build the object.
            String json = parcel.readString();
            return JSONUtils.<SearchResultTaxonomy$Tag>fromJson(json, SearchResultTaxonomy$Tag.class);
        }

        @Override
        public SearchResultTaxonomy$Tag[] newArray(int size) {
            return new SearchResultTaxonomy$Tag[size];
        }
    };

    /**
     * Unlike the Category and Chain no-arg constructors, this one passes its TAG type up.
     */
    public SearchResultTaxonomy$Tag() {
        super(IxlezoObject$ObjectType.TAG);
    }

    public SearchResultTaxonomy$Tag(OfflineSearchResult o) {
        super(o, IxlezoObject$ObjectType.TAG);
        this.mLogoImage = o.logoImage;
        this.mCategoryIcon = o.categoryIcon;
    }

    public SearchResultTaxonomy$Tag(String id) {
        super(IxlezoObject$ObjectType.TAG);
        // The id also serves as the display name.
        this.setId(id);
        this.setName(id);
    }
}
