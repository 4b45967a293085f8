/*
 * Base for search results carrying an id, name, score and object type, filled by Gson from JSON or
 * from an offline engine result. A result is parceled as one JSON string made by the Gson from
 * SearchResultsRequest.createSearchResultGson. SearchResultCreator parses that string back with
 * the same Gson. Because SearchResult is abstract, which concrete class comes back depends on how
 * that Gson is configured. SearchType lists the search kinds, each with its endpoint, name and
 * activity flags.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Class that represents an individual search result
 */
public abstract class SearchResult extends IxlezoObservable implements Parcelable {

    /**
     * JSON keys shared by the SerializedName annotations below.
     */
    private static final String OBJECT_ID = "object_id";
    private static final String NAME = "name";
    private static final String SCORE = "score";

    public static final Parcelable.Creator<SearchResult> CREATOR = new SearchResultCreator();

    /**
     * An identifier for the entity
     */
    @SerializedName(OBJECT_ID)
    private String mId;

    /**
     * A display name for the entity
     */
    @SerializedName(NAME)
    private String mName;

    @SerializedName(SCORE)
    private int mScore;

    @SerializedName("type")
    private IxlezoObject.ObjectType type = IxlezoObject.ObjectType.UNKNOWN;

    public SearchResult() {
    }

    public SearchResult(IxlezoObject.ObjectType type) {
        this.type = type;
    }
    public SearchResult(OfflineSearchResult searchResult, IxlezoObject.ObjectType type) {
        mId = searchResult.objectId;
        mName = searchResult.name;
        // The offline score is narrowed to int by a cast, which drops any fractional part toward
        // zero.
        mScore = (int) searchResult.score;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The flags are ignored; gson.toJson(this) uses the runtime class, so subclass fields are
        // written into the same single string.
        Gson gson = SearchResultsRequest.createSearchResultGson();
        dest.writeString(gson.toJson(this));
    }

    /**
     * Gets the object id of the result
     */
    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Gets the display name of the result
     */
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    public void setScore(int score) {
        mScore = score;
    }

    @Override
    public IxlezoObject.ObjectType getType() {
        return type;
    }

    public enum SearchType {
        QUERY("search", "unknown"),
        FILTER("search/filter", "filter"),
        CHAIN("search/chain", "chain"),
        /**
         * The two extra strings are the self and friend activity flags; every other constant gets
         * "0" for both. MY_PLACES and FRIENDS_PLACES share an endpoint and differ only in these
         * flags.
         */
        MY_PLACES("personalization/filter", "my_places", "1", "0"),
        FRIENDS_PLACES("personalization/filter", "friends_places", "0", "1"),
        DEALS("deals", "deals"),
        EVENTS("events", "events"),
        BUSINESS("search/business", "business"),
        TAG("search/tag", "tag"),
        CATEGORY("search/category", "category"),
        REGION("search/region", "region"),
        AUTOCOMPLETE("search/autocomplete", "autocomplete"),
        ADDRESS("search/address", "address"),
        CUSTOM("filter", "custom");

        public final String mEndpoint;
        public final String mSelfActivity;
        public final String mFriendActivity;
        public final String mName;

        private SearchType(String endpoint, String name) {
            mEndpoint = endpoint;
            mSelfActivity = "0";
            mFriendActivity = "0";
            mName = name;
        }

        private SearchType(String endpoint, String name, String selfActivity, String friendActivity) {
            mEndpoint = endpoint;
            mSelfActivity = selfActivity;
            mFriendActivity = friendActivity;
            mName = name;
        }

        /**
         * Return the SearchType for a given raw String Name, or null if the name does not match a SearchType
         */
        public static SearchType byName(String name) {
            // Compares against each constant's name, not its endpoint, so "filter" gives FILTER
            // but "search/filter" gives null; a null name matches nothing and also gives null.
            for (SearchType t : SearchType.values()) {
                if (t.mName.equals(name)) {
                    return t;
                }
            }

            return null;
        }

        public static SearchType searchTypeForObjectType(IxlezoObject.ObjectType type){
            // Both TAG and CATEGORY object types map to the TAG search, not CATEGORY; PLACE maps
            // to BUSINESS, and any type not listed maps to QUERY.
            switch (type){
                case CHAIN:
                    return CHAIN;
                case REGION:
                    return REGION;
                case TAG:
                    case CATEGORY:
                        return TAG;
                case PLACE:
                    return BUSINESS;
                case CUSTOM:
                    return SearchResult.SearchType.CUSTOM;
                default:
                    return SearchResult.SearchType.QUERY;
            }
        }
    }
}
