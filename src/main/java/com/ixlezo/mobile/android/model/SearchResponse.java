/*
 * Holds a search reply parsed from JSON: the result items, the suggestions and a raw meta object.
 */
package com.ixlezo.mobile.android.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @SerializedName("items")
    public List<SearchResult> mResults;

    @SerializedName("suggestions")
    public List<SearchSuggestion> mSuggestions;

    @SerializedName("meta")
    public JsonObject mMeta;

    public SearchResult.SearchType getType(){
        // Without meta or a "search_type" key the type is QUERY; otherwise it is looked up by
        // name, so "chain" gives CHAIN and an unknown name gives null.
        return (mMeta != null && mMeta.has("search_type") ? SearchResult.SearchType.byName(mMeta.get("search_type").getAsString()) : SearchResult.SearchType.QUERY);
    }
}
