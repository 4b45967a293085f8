/*
 * Reads a category from JSON through Gson and parcels it as one JSON string, so parceling follows
 * the same @SerializedName fields. Identity is the numeric category id alone, and the icon URL
 * comes from the current session's environment.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A place category. Subcategories list the ids of their ancestors, top first, in mIdPath; a parent
 * (top level) category has an empty path.
 */
public class Category implements Parcelable {

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            // Reverses writeToParcel: the parcel holds one JSON string, so Gson rebuilds the whole
            // object from it.
            return JSONUtils.fromJson(source.readString(), Category.class);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @SerializedName("category_id")
    public int mCategoryId;

    @SerializedName("id_path")
    public List<Integer> mIdPath;

    @SerializedName("name")
    private String mName;

    @SerializedName("short_name")
    public String mShortName;

    @SerializedName("category_icon")
    public int mCategoryIcon;

    public String getName() {
        return mName;
    }

    public boolean isParentCategory() {
        return CollectionUtils.isEmpty(mIdPath);
    }

    public String getCategoryIconUrl(Context context) {
        // mCategoryIcon is the only positional argument for the CATEGORY_ICON path template. The
        // server part comes from the current environment, so replacing that server changes these
        // URLs.
        return SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.CATEGORY_ICON, mCategoryIcon);
    }

    /**
     * Categories are equal when their ids are, so the same category read twice is one category.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).mCategoryId == mCategoryId;
    }

    @Override
    public int hashCode() {
        // Matches equals: only mCategoryId counts, so name, path and icon play no part in set or
        // map lookups.
        return mCategoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSONUtils.toJson(this));
    }
}
