/*
 * Base model for a feed activity: common fields mapped by Gson, plus a direct and an indirect
 * object of the generic types DO and IDO. Each public setter stores its value, marks the
 * Observable as changed and notifies observers with a key string naming the field. Direct and
 * indirect object id, type and name exist both as flat fields and inside the embedded objects;
 * getters prefer the embedded object when present, and setters write both. Parceling goes through
 * one JSON string written and read through ActivityItemUtils. The default text methods return the
 * unknown-activity string.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/** Base class for all activity items.
 */
public abstract class ActivityItem<DO extends ActivityObject, IDO extends ActivityObject> extends Observable implements Parcelable {
    
    /**
     * Keys passed to notifyObservers, so observers can compare the argument against them to see
     * which field changed. ACTIVITY_TYPE and IMAGE_URLS are public and can be matched from other
     * classes.
     */
    private static final String ACTIVITY_ID = "activity_id";
    public static final String ACTIVITY_TYPE = "activity_type";
    
    private static final String CREATED_AT = "created_at";
    private static final String DIRECT_OBJECT = "direct_object";
    private static final String INDIRECT_OBJECT = "indirect_object";
    private static final String NOTE = "note";
    private static final String IMAGE_COUNT = "image_count";
    public static final String IMAGE_URLS = "image_url";
    private static final String IS_LIKED = "is_liked";
    private static final String LIKES_COUNT = "likes_count";
    private static final String REPLIES_COUNT = "replies_count";
    private static final String COMMENTS_COUNT = "comments_count";
    private static final String IS_ACTIVE = "is_active";
    private static final String PRIVACY_LEVEL = "privacy_level";
    private static final String UPDATED_AT = "updated_at";
    private static final String USER = "user";
    
    @SerializedName("activity_id")
    public String mId;
    public void setId(String id) {
        mId = id;
        // setChanged must come before notifyObservers, because java.util.Observable skips
        // notification while its changed flag is clear. Every setter here repeats this pair.
        setChanged();
        notifyObservers(ACTIVITY_ID);
    }
    
    @SerializedName("activity_type")
    public ActivityType mActivityType;
    public void setActivityType(ActivityType type) {
        mActivityType = type;
        setChanged();
        notifyObservers(ACTIVITY_TYPE);
    }
    
    @SerializedName("created_at")
    public Date mCreatedAt;
    public void setCreatedAt(Date date) {
        mCreatedAt = date;
        setChanged();
        notifyObservers(CREATED_AT);
    }
    
    @SerializedName("note")
    public String mNote;
    public void setNote(String note) {
        mNote = note;
        setChanged();
        notifyObservers(NOTE);
    }
    
    @SerializedName("image_url")
    public List<String> mImageUrls = new ArrayList<String>();
    public void setImageUrls(List<String> urls) {
        mImageUrls = urls;
        setChanged();
        notifyObservers(IMAGE_URLS);
    }
    @SerializedName("image_count")
    private int mImageCount = -1; // -1 when the count is not known
    /**
     * A stored count of 0 or more wins. Otherwise the count falls back to the URL list: count -1
     * with three URLs gives 3, and -1 with a null list gives 0.
     */
    int getImageCount() {
        return mImageCount > -1
                ? mImageCount
                : CollectionUtils.isEmpty(mImageUrls) ? 0 : mImageUrls.size();
    }
    
    @SerializedName("is_liked")
    public boolean mLiked = false;
    public void setLiked(boolean like) {
        mLiked = like;
        setChanged();
        notifyObservers(IS_LIKED);
    }
    
    @SerializedName("likes_count")
    public int mLikesCount = 0;
    public void setLikesCount(int likesCount) {
        mLikesCount = likesCount;
        setChanged();
        notifyObservers(LIKES_COUNT);
    }
    
    
    @SerializedName("replies_count")
    public int mRepliesCount = 0;
    public void setRepliesCount(int repliesCount) {
        mRepliesCount = repliesCount;
        setChanged();
        notifyObservers(REPLIES_COUNT);
    }
    
    @SerializedName("is_active")
    public boolean mActive;
    public void setActive(boolean active) {
        mActive = active;
        setChanged();
        notifyObservers(IS_ACTIVE);
    }
    
    @SerializedName("privacy_level")
    public int mPrivacyLevel;
    public void setPrivacyLevel(int privacyLevel) {
        mPrivacyLevel = privacyLevel;
        setChanged();
        notifyObservers(PRIVACY_LEVEL);
    }
    
    @SerializedName("updated_at")
    public Date mUpdatedAt;
    public void setUpdatedAt(Date mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
        setChanged();
        notifyObservers(UPDATED_AT);
    }

    @SerializedName("user")
    public User mUser;
    public void setUser(User user) {
        mUser = user;
        setChanged();
        notifyObservers(USER);
    }
    
    @SerializedName("object_id")
    private String mDirectObjectId;
    public String getDirectObjectId() {
        // The embedded direct object, when present, takes priority over the flat object_id field.
        // Both are read from the same JSON under different keys.
        return mDirectObject != null ? mDirectObject.mId : mDirectObjectId;
    }
    public void setDirectObjectId(String objectId) {
        // Writing both copies keeps the getter consistent whether or not the embedded object
        // exists. All three direct-object setters notify with the shared DIRECT_OBJECT key.
        if (mDirectObject != null) {
            mDirectObject.mId = objectId;
        }
        mDirectObjectId = objectId;
        setChanged();
        notifyObservers(DIRECT_OBJECT);
    }
    
    @SerializedName("object_type")
    private IxlezoObject.ObjectType mDirectObjectType;
    public IxlezoObject.ObjectType getDirectObjectType() {
        return mDirectObject != null ? mDirectObject.mType : mDirectObjectType;
    }
    public void setDirectObjectType(IxlezoObject.ObjectType objectType) {
        if (mDirectObject != null) {
            mDirectObject.mType = objectType;
        }
        mDirectObjectType = objectType;
        setChanged();
        notifyObservers(DIRECT_OBJECT);
    }
    
    @SerializedName("object_name")
    private String mDirectObjectName;
    public String getDirectObjectName() {
        return mDirectObject != null ? mDirectObject.mName : mDirectObjectName;
    }
    public void setDirectObjectName(String objectName) {
        if (mDirectObject != null) {
            mDirectObject.mName = objectName;
        }
        mDirectObjectName = objectName;
        setChanged();
        notifyObservers(DIRECT_OBJECT);
    }
    
    @SerializedName("indirect_object_id")
    private String mIndirectObjectId;
    public String getIndirectObjectId() {
        return mIndirectObject != null ? mIndirectObject.mId : mIndirectObjectId ; 
    }
    public void setIndirectObjectId(String apiId) {
        // The same dual write as the direct-object setters, notified under INDIRECT_OBJECT.
        if (mIndirectObject != null) {
            mIndirectObject.mId = apiId;
        }
        mIndirectObjectId = apiId;
        setChanged();
        notifyObservers(INDIRECT_OBJECT);
    }
    
    @SerializedName("indirect_object_type")
    private IxlezoObject.ObjectType mIndirectObjectType;
    public IxlezoObject.ObjectType getIndirectObjectType() {
        return mIndirectObject != null ? mIndirectObject.mType : mIndirectObjectType;
    }
    public void setIndirectObjectType(IxlezoObject.ObjectType objectType) {
        if (mIndirectObject != null) {
            mIndirectObject.mType = objectType;
        }
        mIndirectObjectType = objectType;
        setChanged();
        notifyObservers(INDIRECT_OBJECT);
    }
    
    @SerializedName("indirect_object_name")
    private String mIndirectObjectName;
    String getIndirectObjectName() {
        return mIndirectObject != null ? mIndirectObject.mName : mIndirectObjectName;
    }
    public void setIndirectObjectName(String objectName) {
        if (mIndirectObject != null) {
            mIndirectObject.mName = objectName;
        }
        mIndirectObjectName = objectName;
        setChanged();
        notifyObservers(INDIRECT_OBJECT);
    }
    
    @SerializedName("direct_object")
    public DO mDirectObject;
    
    @SerializedName("indirect_object")
    public IDO mIndirectObject;
    
    /**
     * Default text for types without their own wording. It is package-private here, and subclasses
     * can widen it to public.
     */
    CharSequence getActivityString(Context context) {
        return context.getString(R.string.activity_unknown);
    }
    
    public CharSequence getQuickviewActivityString(Context context) {
        return context.getString(R.string.activity_unknown);
    }

    public CharSequence getHeroCardString(Context context) {
        return context.getString(R.string.activity_unknown);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole item travels as one JSON string. The CREATOR below reads it back, and the
        // subclass CREATORs read the same string into their own class.
        dest.writeString(ActivityItemUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<ActivityItem> CREATOR = new Parcelable.Creator<ActivityItem>() {
        @Override
        public ActivityItem createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel and passes it to
            // ActivityItemUtils.fromJson.
            return ActivityItemUtils.fromJson(in.readString());
        }

        @Override
        public ActivityItem[] newArray(int size) {
            return new ActivityItem[size];
        }
    };

    /**
     * Copies state from a collection marker by assigning fields directly, so unlike the setters it
     * sends no observer notifications. The activity id and type and the direct and indirect object
     * fields keep their current values.
     */
    public void updateFrom(UserCollectionMarker item) {
        mCreatedAt = item.getCreatedAt();
        // Convert from single string to list of Strings
        final String imageUrl = item.getImageUrl();
        final ArrayList<String> imageUrls = new ArrayList<String>();
        // The marker carries at most one URL. An empty or missing one gives an empty list, so
        // mImageCount becomes 0 or 1 and is no longer -1.
        if (StringUtils.isNotEmpty(imageUrl)) {
            imageUrls.add(item.getImageUrl());
        }
        mImageUrls = imageUrls;
        mImageCount = mImageUrls.size();
        mLiked = item.mIsLiked;
        mLikesCount = item.mLikeCount;
        final ActivityNote note = item.mNote;
        // A missing note becomes an empty string, not null.
        if (note != null) {
            mNote = note.mDescription;
        } else {
            mNote = "";
        }
        mRepliesCount = item.mReplyCount;
        mUpdatedAt = item.getUpdatedAt();
        mUser = item.mOwner;
    }
}
