/*
 * Models one place entry inside a user collection, with fields filled by Gson from the JSON keys
 * named in each annotation. Parcelling turns the whole marker into one JSON string, and CREATOR
 * rebuilds it from that string. getDescriptionAsActivity copies the owner, like and reply counts,
 * note, image and business into a marker-description activity item.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.model.activity.ActivityImage;
import com.ixlezo.mobile.android.model.activity.ActivityItemMarkerDescription;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represents a Marker in a user collection
 */
public class UserCollectionMarker extends IxlezoObservable implements Parcelable {

    @SerializedName("marker_id") private String mId;
    /**
     * getName and getDescriptionAsActivity read this without a null check, so they need it set;
     * getBusinessId returns null instead when it is missing.
     */
    @SerializedName("business") public Place mBusiness;
    @SerializedName("image_id") public String mImageId;
    @SerializedName("note") public ActivityNote mNote;
    @SerializedName("image") public ActivityImage mImage;

    @SerializedName("activity_id") public String mActivityId;
    @SerializedName("owner") public User mOwner;
    @SerializedName("likes_count") public int mLikeCount;
    @SerializedName("is_liked") public boolean mIsLiked;
    @SerializedName("upvote_count") public int mUpvoteCount;
    @SerializedName("downvote_count") public int mDownvoteCount;
    @SerializedName("replies_count") public int mReplyCount;
    @SerializedName("vote_status") public int mVoteStatus;

    /**
     * Uses the same "map_id" key that UserCollection uses for its own id.
     */
    @SerializedName("map_id") public String mMapId;
    @SerializedName("is_active") public boolean mIsActive;

    /**
     * Parcelable Creator for this object's creation from a Parcel.
     */
    public static final Creator<UserCollectionMarker> CREATOR = new Creator<UserCollectionMarker>() {
        @Override
        public UserCollectionMarker createFromParcel(Parcel source) {
            // The parcel holds exactly one string, the JSON written by writeToParcel, so reads and
            // writes must stay paired one to one.
            return JSONUtils.fromJson(source.readString(), UserCollectionMarker.class);
        }

        @Override
        public UserCollectionMarker[] newArray(int size) {
            return new UserCollectionMarker[size];
        }
    };

    @Override
    public IxlezoObject.ObjectType getType() {
        return IxlezoObject.ObjectType.MARKER;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String s) {
        mId = s;
    }

    @Override
    public String getName() {
        return mBusiness.getName();
    }

    @Override
    public void setName(String s) {
        // The name always comes from the business, so there is nothing of its own to set.
        throw new UnsupportedOperationException("You can't set the name of a marker..");
    }

    public String getBusinessId() {
        return mBusiness != null ? mBusiness.getId() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a single JSON string so that CREATOR can restore it with one readString.
        dest.writeString(JSONUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        // Returns null when the marker has no note.
        return mNote == null ? null : mNote.mDescription;
    }

    /**
     * @return the image URL
     */
    public String getImageUrl() {
        return mImage != null ? mImage.mUrl : null;
    }




    /**
     * Generate an activity from this marker
     */
    public ActivityItemMarkerDescription getDescriptionAsActivity() {
        // Passing null means the note is always the marker's own description.
        return getDescriptionAsActivity(null);
    }

    public ActivityItemMarkerDescription getDescriptionAsActivity(String description) {
        ActivityItemMarkerDescription activity = new ActivityItemMarkerDescription();

        activity.setActivityType(ActivityType.MARKER_DESCRIPTION);
        activity.setCreatedAt(getCreatedAt());
        activity.setUpdatedAt(getUpdatedAt());
        activity.setLiked(mIsLiked);
        activity.setLikesCount(mLikeCount);
        activity.setRepliesCount(mReplyCount);
        activity.setUser(mOwner);
        // The supplied text is used only when it is non-empty and the marker has no description of
        // its own. For example, a null note with "Great tacos" gives "Great tacos", but an
        // existing note "Open late" is kept.
        if (!TextUtils.isEmpty(description) && TextUtils.isEmpty(getDescription())) {
            activity.setNote(description);
        } else {
            activity.setNote(getDescription());
        }

        // Image URLs are set only for an image with a non-empty URL; otherwise the activity keeps
        // its default.
        if (mImage != null && !TextUtils.isEmpty(mImage.mUrl)) {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(mImage.mUrl);
            activity.setImageUrls(imageUrls);
        }

        activity.setDirectObjectName(mBusiness.getName());
        activity.setDirectObjectId(mBusiness.getId());
        activity.setDirectObjectType(IxlezoObject.ObjectType.PLACE);

        return activity;
    }
}
