/*
 * Models one filter read from JSON, with Gson filling fields by their @SerializedName keys, and
 * exposes its filter id and title through the inherited id and name accessors. To pass it between
 * Android components, writeToParcel puts the whole object into a Parcel as a single JSON string,
 * and CREATOR parses that one string back. Every field Gson serializes therefore survives the
 * round trip without separate parcel code. getSearchType turns the stored query object type into a
 * search type, and FilterType lists filter categories with their string keys.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a single filter.
 */
public class Filter extends IxlezoObservable implements Parcelable {

    @SerializedName(value = "is_published")
    public Boolean mIsPublished;

    @SerializedName(value = "is_active")
    public Boolean mIsActive;

    @SerializedName(value = "filter_id")
    private String mFilterId;

    @SerializedName(value = "title")
    public String mTitle;

    @SerializedName(value = "priority")
    public Integer mPriority;

    @SerializedName(value = "image_url")
    public String mImageUrl;

    @SerializedName(value = "query_type")
    private IxlezoObject.ObjectType mQueryType;

    @SerializedName(value = "query")
    public String mQuery;

    /**
     * Start and end times stay as the raw strings from JSON; nothing in this class parses them
     * into dates.
     */
    @SerializedName(value = "start_at")
    public String mStartTimeString;

    @SerializedName(value = "end_at")
    public String mEndTimeString;

    @Override
    public IxlezoObject.ObjectType getType() {
        return null;
    }

    @Override
    public String getId() {
        return mFilterId;
    }

    @Override
    public void setId(String id) {
        this.mFilterId = id;
    }

    @Override
    public String getName() {
        return mTitle;
    }

    @Override
    public void setName(String name) {
        this.mTitle = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object becomes exactly one string, so createFromParcel must read exactly one
        // string back; adding other writes here would misalign the read.
        dest.writeString(JSONUtils.toJson(this));
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {

        @Override
        public Filter createFromParcel(Parcel source) {
            return JSONUtils.fromJson(source.readString(), Filter.class);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }

    };

    public SearchResult.SearchType getSearchType() {
        // The conversion is done entirely by SearchType, so a missing query_type passes null
        // straight into searchTypeForObjectType.
        return SearchResult.SearchType.searchTypeForObjectType(mQueryType);
    }

    public enum FilterType {

        EXPLORE_COLLECTIONS("explore_collections"),
        EXPLORE_USERS("explore_users"),
        EXPLORE_DEALS("explore_deals"),
        SEARCH_SUGGESTIONS("search_interval");

        public final String mKey;

        FilterType(String key){
            this.mKey = key;
        }

        public String getKey(){
            return mKey;
        }

    }

}
