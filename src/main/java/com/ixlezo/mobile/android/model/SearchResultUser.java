/*
 * Holds one user entry from a search response, mapped from JSON keys by Gson annotations, and
 * turns it into a User for the rest of the model.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

public class SearchResultUser extends SearchResult {

    public static final Parcelable.Creator<SearchResultUser> CREATOR = new Parcelable.Creator<SearchResultUser>() {
        @Override
        public SearchResultUser createFromParcel(Parcel parcel) {
            // Rebuilds the entry by reading one string from the parcel and parsing it as JSON, so
            // the parcel's next value must be this user's JSON text.
            return JSONUtils.fromJson(parcel.readString(), SearchResultUser.class);
        }

        @Override
        public SearchResultUser[] newArray(int size) {
            return new SearchResultUser[size];
        }
    };

    @SerializedName("user_id")
    public String mUserId;
    @SerializedName("facebook_id")
    public String mFacebookId;
    @SerializedName("username")
    public String mUsername;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("email_address")
    private String mEmailAddress;
    @SerializedName("avatar_url")
    public String mAvatarUrl;

    /**
     * Yields an empty string instead of null when the JSON had no first name.
     */
    public String getFirstName() {
        return mFirstName == null ? "" : mFirstName;
    }

    public String getLastName() {
        return mLastName == null ? "" : mLastName;
    }

    /**
     * Names go through the getters, so absent names become empty strings, while username, email
     * and avatar are copied as they are and may stay null.
     */
    public User convertToUser() {
        final User user = new User();
        user.setId(mUserId);
        user.setFirstName(getFirstName());
        user.setLastName(getLastName());
        user.mUsername = mUsername;
        user.mEmail = mEmailAddress;
        user.mAvatarUrl = mAvatarUrl;
        return user;
    }

}
