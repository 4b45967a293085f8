/*
 * A user profile that Gson fills from server JSON through the SerializedName fields, and that
 * crosses parcels as that same JSON via JSONUtils. On top of plain accessors it derives display
 * values: a name from the full or first and last name, a location string, sized avatar and
 * postcard URLs built by IxlezoUtils, and linked account ids from the nested credentials. Static
 * helpers find a user in a list by id and check a user against the ghost user id of the current
 * session environment. Equality and hashing rest on the id alone.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An Ixlezo user profile. It crosses parcels as one JSON string.
 */
public class User extends IxlezoObservable implements Parcelable {

    /**
     * Reads back the one string that writeToParcel writes; the two must stay in step, and any
     * field Gson skips is lost across a parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return JSONUtils.fromJson(source.readString(), User.class);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * The id is the user's identity for equals, hashCode and findInCollection.
     */
    @SerializedName("user_id") private String mId;
    @SerializedName("name") private String mName;
    @SerializedName("first_name") public String mFirstName;
    @SerializedName("last_name") public String mLastName;
    @SerializedName("username") public String mUsername;
    @SerializedName("email_address") public String mEmail;
    @SerializedName("ixlezo_token") public String mIxlezoToken;

    @SerializedName("avatar_url") public String mAvatarUrl;
    /**
     * Null when the JSON lacks the key; getAvatarProvider then answers IXLEZO.
     */
    @SerializedName("avatar_provider") private AvatarProvider mAvatarProvider;
    @SerializedName("has_default_avatar") private boolean mHasDefaultAvatar;
    @SerializedName("postcard_url") public String mPostcardUrl;

    @SerializedName("bio") public String mBio;
    @SerializedName("website") public String mWebsite;
    @SerializedName("location") public String mLocation;
    @SerializedName("city") public String mCity;
    @SerializedName("state") public String mState;
    @SerializedName("country") public String mCountry;

    /**
     * When the keys are absent, Gson leaves these primitives at false and 0.
     */
    @SerializedName("is_followed") public boolean mFollowed;
    @SerializedName("followers_count") public int mFollowersCount;
    @SerializedName("follows_count") public int mFollowsCount;
    @SerializedName("collections_count") public int mCollectionsCount;
    @SerializedName("collections_saved_count") public int mCollectionsSavedCount;
    @SerializedName("markers_count") public int mMarkersCount;
    @SerializedName("tips_count") public int mTipsCount;
    @SerializedName("places_liked_count") public int mPlacesLikedCount;

    @SerializedName("third_party_credentials") public ThirdPartyCredentials mThirdPartyCredentials;

    public User() {
    }

    /**
     * @return the index of the user with this id in the list, or -1 when none has it.
     */
    public static int findInCollection(String userId, List<User> users) {
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                // Entries with a null id are skipped, and a null userId matches nothing because
                // equals(null) is false. The first match wins when ids repeat.
                if (users.get(i).getId() != null && users.get(i).getId().equals(userId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The ghost user, whose activity signed-out users see, has no profile to show.
     */
    public static boolean shouldSuppressUserId(String userId) {
        // A null id is never suppressed; otherwise it is compared with the ghost id of the session
        // environment at the time of the call.
        return userId != null
               && userId.equals(SessionManager.getInstance(null).getEnvironment().getGhostUserId());
    }

    /**
     * A missing user is suppressed too.
     */
    public static boolean shouldSuppressUser(User user) {
        return user == null || user.shouldBeSuppressed();
    }

    public boolean shouldBeSuppressed() {
        return shouldSuppressUserId(mId);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    /**
     * The full name when one is set, otherwise first and last name joined by a space.
     */
    @Override
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike. Example: no name, first "Ann", last null
        // gives "Ann " and then "Ann" after trim; with all three unset the result is "".
        if (!TextUtils.isEmpty(mName)) {
            return mName;
        }
        String firstName = mFirstName == null ? "" : mFirstName;
        String lastName = mLastName == null ? "" : mLastName;
        return (firstName + " " + lastName).trim();
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setFollowersCount(int followersCount) {
        mFollowersCount = followersCount;
    }

    @Override
    public IxlezoObject.ObjectType getType() {
        return IxlezoObject.ObjectType.USER;
    }

    /**
     * A user without a provider has an Ixlezo avatar.
     */
    public AvatarProvider getAvatarProvider() {
        return mAvatarProvider == null ? AvatarProvider.IXLEZO : mAvatarProvider;
    }

    public boolean hasDefaultAvatar() {
        return mHasDefaultAvatar;
    }

    public String getAvatarUrlForSize(int width, int height) {
        // Passes the resolved provider, so a missing provider builds the URL as an Ixlezo avatar.
        return IxlezoUtils.getAvatarUrl(mAvatarUrl, getAvatarProvider(), width, height);
    }

    public String getPostcardUrlForSize(int width, int height) {
        return IxlezoUtils.getImageUrl(mPostcardUrl, width, height);
    }

    public ThirdPartyCredentials getThirdPartyCredentials() {
        return mThirdPartyCredentials;
    }

    public String getFacebookId() {
        // Null at either level gives null, so unlinked users need no check by the caller.
        return mThirdPartyCredentials == null || mThirdPartyCredentials.mFacebook == null
               ? null : mThirdPartyCredentials.mFacebook.mId;
    }

    public String getGoogleId() {
        return mThirdPartyCredentials == null || mThirdPartyCredentials.mGoogle == null
               ? null : mThirdPartyCredentials.mGoogle.mId;
    }

    /**
     * The location the user typed, or else "city, state, country" from the parts that are set, a
     * two-letter country code shown as the country's name in the device language.
     */
    public String getLocalizedLocationString(Context context) {
        if (!TextUtils.isEmpty(mLocation)) {
            return mLocation;
        }
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(mCity)) {
            parts.add(mCity);
        }
        if (!TextUtils.isEmpty(mState)) {
            parts.add(mState);
        }
        if (!TextUtils.isEmpty(mCountry)) {
            // Any two-letter value is taken as a country code. "US" shows as "United States" on an
            // English device, so city "Austin", state "TX" and country "US" give "Austin, TX,
            // United States". The state is shown as stored, and longer country values pass
            // through. With no parts set the result is "".
            parts.add(mCountry.length() == 2
                      ? new Locale("", mCountry).getDisplayCountry(Locale.getDefault()) : mCountry);
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Users are equal when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        // Two distinct users with null ids are never equal; only the same instance is.
        return mId != null && mId.equals(((User) o).mId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids hash alike, and null ids all hash to 0.
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSONUtils.toJson(this));
    }

    /**
     * Where the avatar comes from; mIntValue is the value sent as "avatar_provider".
     */
    public enum AvatarProvider {
        /**
         * The serialized names are the server's numeric values as strings, so "1" reads as
         * FACEBOOK; mIntValue keeps the same number for code that needs an int.
         */
        @SerializedName(value = "0") IXLEZO(0),
        @SerializedName(value = "1") FACEBOOK(1),
        @SerializedName(value = "2") GOOGLE(2);

        public final int mIntValue;

        AvatarProvider(int intValue) {
            mIntValue = intValue;
        }
    }

    /**
     * The user's linked Facebook and Google accounts; null when not linked.
     */
    public static class ThirdPartyCredentials {
        @SerializedName("facebook") public ThirdPartyCredential mFacebook;
        @SerializedName("google") public ThirdPartyCredential mGoogle;
    }

    public static class ThirdPartyCredential {
        @SerializedName("id") public String mId;
    }
}
