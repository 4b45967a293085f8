package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.FoursquareUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Ixlezo user collection object
 */
public class UserCollection extends IxlezoObservable implements Parcelable {

    /**
     * Keys as they appear in the server JSON; each is bound to a field through the annotations
     * below, so renaming a constant changes what is read and written.
     */
    private static final String MARKER_NAME = "marker_name";
    private static final String DESCRIPTION = "description";
    private static final String COVER_IMAGE_URL = "cover_image_url";
    private static final String COMMENTS_COUNT = "comments_count";
    private static final String USER_ID = "user_id";
    private static final String MARKERS_COUNT = "markers_count";
    private static final String USER_AVATAR_URL = "user_avatar";
    private static final String IS_QUICKSAVE = "is_quick_save";
    private static final String IS_FLAGGED = "is_flagged";
    private static final String SAVES_COUNT = "saves_count";
    private static final String FEATURE_BOOST = "feature_boost";
    private static final String USER_FULL_NAME = "user_fullname";
    private static final String USERNAME = "username";
    private static final String SLUG = "slug";
    private static final String NAME = "name";
    private static final String PRIVACY_LEVEL = "privacy_level";
    private static final String IS_ACTIVE = "is_active";
    private static final String COLLECTION_ID = "map_id";
    private static final String EDITORS = "editors";
    private static final String IS_SAVED = "is_saved";
    private static final String IMAGE_UPDATED_AT = "image_updated_at";

    /**
     * Not read by the methods here; getEditorCount() counts mEditors instead.
     */
    public int mEditorCount;

    /**
     * Creates a blank UserCollection, with a single editor
     *
     * @param owner The owner of the collection.
     * @return A blank UserCollection.
     */
    public static UserCollection blank(User owner) {
        // The owner becomes both the user id and the only editor.
        UserCollection collection = new UserCollection();
        collection.setUserId(owner.getId());
        collection.mEditors = new ArrayList<>(Collections.singletonList(owner));
        return collection;
    }

    // The API names the collection ID field "map_id"
    @SerializedName(COLLECTION_ID) private String mId;

    @SerializedName(DESCRIPTION) public String mDescription;
    @SerializedName(COMMENTS_COUNT) public int mCommentsCount;
    @SerializedName(COVER_IMAGE_URL) public String mCoverImageUrl;

    @SerializedName(USER_AVATAR_URL) public String mUserAvatarUrl;
    @SerializedName(USER_ID) public String mUserId;
    @SerializedName(USER_FULL_NAME) private String mUserFullName;
    @SerializedName(USERNAME) public String mUsername;
    @SerializedName(IMAGE_UPDATED_AT) private Date mImageUpdatedAt;
    @SerializedName(SLUG) private String mSlug;

    @SerializedName(NAME) public String mName;
    @SerializedName(PRIVACY_LEVEL) public int mPrivacyLevel;
    @SerializedName(IS_ACTIVE) public boolean mActive;
    @SerializedName(FEATURE_BOOST) public int mFeatureBoost;
    @SerializedName(IS_SAVED) public boolean mSaved;

    @SerializedName(MARKERS_COUNT) public int mMarkersCount;
    @SerializedName(SAVES_COUNT) public int mSavesCount;
    @SerializedName(EDITORS) public List<User> mEditors;

    @SerializedName(IS_FLAGGED) public boolean mIsFlagged;

    @SerializedName(IS_QUICKSAVE) public boolean mIsQuicksave = false;

    /**
     * The marker list is parcelled as a separate entity
     */
    public List<UserCollectionMarker> mMarkers;

    public UserCollection() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The collection is written first and the markers after it, and createFromParcel reads
        // them back in that order. When mMarkers is null a null string is written in its place.
        dest.writeString(JSONUtils.toJson(this));
        if (mMarkers != null) {
            dest.writeString(JSONUtils.toJson(mMarkers));
        } else {
            dest.writeString(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(final String id) {
        mId = id;
    }

    /**
     * Gets the deep link for this collection.
     *
     * @param context A valid context
     * @return A deep link for this collection, formatted as a URI.
     */
    public String getDeepLink(Context context) {
        // Stays empty if the URL cannot be built, so callers get "" rather than null.
        String uri = "";

        try {
            // Fall back to the map endpoint with the id if mSlug is null.
            String path = mSlug == null ? context.getString(R.string.endpoint_for_map_deep_link, getId()) : mSlug;
            String host = SessionManager.getInstance(context).getEnvironment().getServer(Server.Type.IXLEZO).getHost();
            URL url = new URL("http", host, path);
            uri = url.toString();
        } catch (MalformedURLException e) {
            LogEx.e(Place.class.getSimpleName(), e.getMessage(), e);
        }

        return uri;
    }

    /**
     * @return the image URL of the cover for this collection
     */
    public String getCoverImageUrlForSize(int width, int height) {

        // Null or empty is handed back unchanged, with no sizing applied.
        if (TextUtils.isEmpty(mCoverImageUrl)) return mCoverImageUrl;

        // A non-null image-updated date selects Foursquare-style sizing; otherwise Ixlezo image
        // sizing is used.
        return mImageUpdatedAt != null
                ? FoursquareUtils.photoUrlForSize(mCoverImageUrl, width, height)
                : IxlezoUtils.getImageUrl(mCoverImageUrl, width, height);
    }

    public int getEditorCount() {
        return CollectionUtils.size(mEditors);
    }

    public String getMarkersCountString(Context context) {
        // The quantity picks the plural form and the same count then fills its placeholder, so 1
        // gives the singular form and 5 the plural.
        return String.format(
                context.getResources().getQuantityString(R.plurals.user_collection_marker_count, mMarkersCount),
                mMarkersCount);
    }

    public boolean isOwnerless() {
        return User.shouldSuppressUserId(mUserId);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(final String name) {
        mName = name;
    }

    public void setPrivacyLevel(final int privacyLevel) {
        mPrivacyLevel = privacyLevel;
    }

    public void setSaved(final boolean saved) {
        mSaved = saved;
    }

    public void setSavesCount(final int savesCount) {
        mSavesCount = savesCount;
    }

    @Override
    public IxlezoObject.ObjectType getType() {
        return IxlezoObject.ObjectType.COLLECTION;
    }

    public void setUserAvatarUrl(final String avatarUrl) {
        mUserAvatarUrl = avatarUrl;
    }

    public void setUserFullName(final String fullName) {
        mUserFullName = fullName;
    }

    public String getUserFullname() {
        return mUserFullName;
    }

    public void setUserId(final String userId) {
        mUserId = userId;
    }

    public void setUsername(final String username) {
        mUsername = username;
    }

    public List<UserCollectionMarker> getMarkers() {
        // Created on first access, so this never returns null; the other marker methods do not do
        // this.
        if (mMarkers == null) {
            mMarkers = new ArrayList<>();
        }
        return mMarkers;
    }

    /**
     * @return True if the userId corresponds with an editor on this collection
     */
    public boolean isEditor(final String userId) {
        // Gives the first editor whose id matches; a null list means no editors.
        if (mEditors != null) {
            for (final User editor : mEditors) {
                if (editor.getId().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Remove an editor
     */
    public void removeEditor(final String userId) {
        if (mEditors != null) {
            // Returning right after remove() ends the loop before the iterator advances again;
            // removing in a loop that kept going would throw ConcurrentModificationException.
            for (final User editor : mEditors) {
                if (editor.getId().equals(userId)) {
                    mEditors.remove(editor);
                    return;
                }
            }
        }
    }

    /**
     * Remove editors
     */
    public void removeEditors(final List<User> editors) {
        for (final User editor : editors) {
            removeEditor(editor.getId());
        }
    }

    /**
     * Add an editor
     */
    public void addEditor(final User editor) {
        // Editors stay unique by id, and a re-add is ignored. The list is only created when an
        // editor is actually added.
        if (!isEditor(editor.getId())) {
            if (mEditors == null) {
                mEditors = new ArrayList<>();
            }
            mEditors.add(editor);
        }
    }

    /**
     * Remove a marker.
     *
     * @param businessId ID of the business to remove.
     * @return True if a marker matches is removed.
     */
    public boolean removeMarker(String businessId) {
        boolean rv = false;
        // Only the first marker for the business is removed.
        for (int i = 0; mMarkers != null && i < mMarkers.size(); i++) {
            if (mMarkers.get(i).mBusiness.getId().equals(businessId)) {
                mMarkers.remove(i);
                rv = true;
                break;
            }
        }
        return rv;
    }

    /**
     * Replace a marker.
     *
     * @param marker New marker to replace (or be added)
     */
    public void replaceMarker(UserCollectionMarker marker) {
        // Matching is by business id; the first match is replaced in place and keeps its position.
        // A marker with no match is appended at the end.
        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).mBusiness.getId().equals(marker.getBusinessId())) {
                mMarkers.set(i, marker);
                return;
            }
        }
        mMarkers.add(marker);
    }


    public boolean containsBusiness(String businessId) {
        // A null marker list counts as not containing the business.
        if (mMarkers != null) {
            for (final UserCollectionMarker marker : mMarkers) {
                if (marker.mBusiness.getId().equals(businessId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set this single owner.
     */
    public void setSingleOwner(User user) {
        // The owner fields and the editor list are all overwritten together, so the result has
        // exactly one editor.
        setUsername(user.mUsername);
        setUserFullName(user.getName());

        ArrayList<User> editors = new ArrayList<>();
        editors.add(user);
        mEditors = editors;

        setUserAvatarUrl(user.mAvatarUrl);
        setUserId(user.getId());
    }


    /**
     * Parcelable Creator for this object's creation from a Parcel.
     */
    public static final Creator<UserCollection> CREATOR = new Creator<UserCollection>() {
        @Override
        public UserCollection createFromParcel(Parcel source) {
            // Pluck out the objects as a single string and handle the rest with Gson.
            String data = source.readString();
            // Must read the same order writeToParcel wrote: collection JSON, then the optional
            // marker JSON.
            UserCollection mapModel = JSONUtils.fromJson(data, UserCollection.class);

            // Pull out the marker json.
            String markersData = source.readString();
            // A null or empty string leaves mMarkers as Gson produced it.
            if (markersData != null && markersData.length() > 0) {
                LogEx.d("Markers String Length Out: " + markersData.length());
                UserCollectionMarker[] allMarkers = JSONUtils.fromJson(markersData, UserCollectionMarker[].class);
                LogEx.d("Num Markers: " + allMarkers.length);
                mapModel.mMarkers = new ArrayList<>(Arrays.asList(allMarkers));
            }
            return mapModel;
        }

        @Override
        public UserCollection[] newArray(int size) {
            return new UserCollection[size];
        }
    };
}
