package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A "did you mean" suggestion of a search response: the object it names (mModel holds that
 * object's JSON, e.g. its "id" and "address") and the query and label to search with.
 */
public class SearchSuggestion implements Parcelable {

    public static final Parcelable.Creator<SearchSuggestion> CREATOR = new Parcelable.Creator<SearchSuggestion>() {
        @Override
        public SearchSuggestion createFromParcel(Parcel source) {
            return JSONUtils.fromJson(source.readString(), SearchSuggestion.class);
        }

        @Override
        public SearchSuggestion[] newArray(int size) {
            return new SearchSuggestion[size];
        }
    };

    @SerializedName("name")
    public String mName;

    @SerializedName("label")
    public String mLabel;

    @SerializedName("query")
    public String mQuery;

    @SerializedName("type")
    public IxlezoObject.ObjectType mType;

    @SerializedName("model")
    public JsonObject mModel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSONUtils.toJson(this));
    }
}
