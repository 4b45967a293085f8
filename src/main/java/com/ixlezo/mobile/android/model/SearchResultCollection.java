/*
 * Maps a map search hit from JSON and turns it into a UserCollection with the same id, name,
 * description, cover, counts, owner and editors. The hit can then be used wherever a collection is
 * expected.
 */
package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A map (user collection) search hit, with its owner's name and avatar.
 */
public class SearchResultCollection extends SearchResult {

    @SerializedName("map_id")
    public String mMapId;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("cover_image_url")
    private String mCoverImageUrl;

    @SerializedName("markers_count")
    public int mNumMarkers;

    @SerializedName("saves_count")
    public int mNumSaves;

    @SerializedName("user_id")
    private String mOwnerId;

    @SerializedName("user_fullname")
    private String mOwnerName;

    @SerializedName("username")
    public String mOwnerUsername;

    @SerializedName("user_avatar")
    public String mOwnerAvatar;

    @SerializedName("editors")
    private List<User> mEditors;

    public SearchResultCollection() {
        // Lets Gson create hits; it gives the base class the COLLECTION object type.
        super(IxlezoObject.ObjectType.COLLECTION);
    }

    public UserCollection toUserCollection() {
        UserCollection collection = new UserCollection();
        collection.setId(mMapId);
        collection.setName(getName());
        collection.mDescription = mDescription;
        collection.mCoverImageUrl = mCoverImageUrl;
        collection.mMarkersCount = mNumMarkers;
        collection.setSavesCount(mNumSaves);
        collection.setUserId(mOwnerId);
        collection.setUserFullName(mOwnerName);
        collection.setUsername(mOwnerUsername);
        collection.setUserAvatarUrl(mOwnerAvatar);
        // Hands over the same list reference, so changes to one object's editors show in the
        // other.
        collection.mEditors = mEditors;
        return collection;
    }
}
