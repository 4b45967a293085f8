/*
 * Rebuilds a SearchResult from a parcel by parsing the single JSON string that
 * SearchResult.writeToParcel wrote, using the same Gson factory, and allocates SearchResult
 * arrays.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.model.request.SearchResultsRequest;

final class SearchResultCreator implements Parcelable.Creator<SearchResult> {

    @Override
    public SearchResult createFromParcel(Parcel parcel) {
        return SearchResultsRequest.createSearchResultGson().fromJson(parcel.readString(), SearchResult.class);
    }

    @Override
    public SearchResult[] newArray(int i) {
        return new SearchResult[i];
    }
}
