package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.model.activity.ActivityImage;
import com.ixlezo.mobile.android.model.activity.ActivityItemComment;
import com.ixlezo.mobile.android.model.activity.ActivityObject;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * A tip (comment) on a place or map, or a reply to one. mObjectId is the id of what it comments
 * on; mBusiness and mUserCollection hold that place or map when the server includes them.
 */
public class Comment implements Parcelable {

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return JSONUtils.fromJson(source.readString(), Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @SerializedName("comment_id")
    public String mCommentId;

    @SerializedName("object_id")
    public String mObjectId;

    @SerializedName("note")
    public ActivityNote mNote;

    @SerializedName("image")
    public ActivityImage mImage;

    @SerializedName("user")
    public User mUser;

    @SerializedName("business")
    public Place mBusiness;

    @SerializedName("map")
    public UserCollection mUserCollection;

    @SerializedName("is_liked")
    public boolean mLiked;

    @SerializedName("likes_count")
    public int mLikesCount;

    @SerializedName("replies_count")
    public int mRepliesCount;

    @SerializedName("created_at")
    public Date mCreatedAt;

    /**
     * The comment as a comment activity on its place, the form the personalization layer takes.
     */
    public ActivityItemComment getLegacyActivity() {
        ActivityItemComment activity = new ActivityItemComment();

        activity.setId(mCommentId);
        activity.setActivityType(ActivityType.COMMENT);
        activity.setCreatedAt(mCreatedAt);
        activity.setLiked(mLiked);
        activity.setLikesCount(mLikesCount);
        activity.setRepliesCount(mRepliesCount);
        activity.setUser(mUser);
        activity.setNote(mNote == null ? null : mNote.mDescription);

        ArrayList<String> imageUrls = new ArrayList<>();
        if (mImage != null && mImage.mUrl != null) {
            imageUrls.add(mImage.mUrl);
        }
        activity.setImageUrls(imageUrls);

        // The direct object is the commented place, which is what places the activity on the map.
        if (mBusiness != null) {
            ActivityObject.ActivityObjectPlace place = new ActivityObject.ActivityObjectPlace();
            place.mPlace = mBusiness;
            activity.mDirectObject = place;
            activity.setDirectObjectId(mBusiness.getId());
            activity.setDirectObjectName(mBusiness.getName());
            activity.setDirectObjectType(IxlezoObject.ObjectType.PLACE);
        }

        return activity;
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
