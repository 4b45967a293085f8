/*
 * Represents one entry of the activity stream as a set of activity ids. It adds the activity type,
 * whether the signed-in user is the actor, story text with its linked objects, and an update time.
 * Items come from JSON through Gson or are built locally from a comment with from. The story text
 * is turned into linked text on first request and then cached.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.text.Spanned;

import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.DateUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StreamItem extends ActivitySet {

    @SerializedName(value = "activity_type")
    public ActivityType mActivityType;
    @SerializedName(value = "is_auth_user")
    public boolean mIsAuthUser;
    @SerializedName(value = "set_type")
    public ActivityAggregateType mAggregateType;
    @SerializedName(value = "updated_at")
    private Date mUpdatedAt;
    @SerializedName(value = "story")
    private String mStory;
    @SerializedName(value = "story_objects")
    private Map<String, StoryObject> mStoryObject;

    /**
     * Caches the linked text built from mStory, so it is created only once per item.
     */
    private Spanned mLinkedStory;

    /**
     * Returns null for a null comment. Otherwise it returns an item that lists only the comment
     * id, with aggregate type UNKNOWN. Its story objects and update time are left unset.
     */
    public static StreamItem from(Context context, ActivityItemComment comment) {
        StreamItem streamItem = new StreamItem();
        if (comment == null) {
            streamItem = null;
        } else {
            User currentUser = SessionManager.getInstance(context).getCurrentUser();
            streamItem.mActivityType = comment.mActivityType;
            streamItem.mAggregateType = ActivityAggregateType.UNKNOWN;
            // User ids are compared ignoring case. The result is false when no user is signed in.
            streamItem.mIsAuthUser = currentUser != null && comment.mUser.getId().equalsIgnoreCase(currentUser.getId());
            streamItem.mStory = comment.getActivityString(context).toString();
            List<String> ids = new ArrayList<>();
            ids.add(comment.mId);
            streamItem.mIds = ids;
        }

        return streamItem;
    }

    public Spanned getLinkedStory(Context context) {
        // The context given on the first successful call is the one used to build the cached text.
        // Later calls return that text.
        if (mLinkedStory == null) {
            if (mStory == null) {
                LogEx.d("Missing story: " + mSetId);
                // Nothing is cached on this path, so a later call after mStory is set will still
                // build the text.
                return null;
            }
            mLinkedStory = StringUtils.getLinkedStory(context, mStory, mStoryObject);
        }
        return mLinkedStory;
    }

    public String getFormattedTimeSinceNow(Context context) {
        return DateUtils.getFormattedTimeSinceNow(context, mUpdatedAt);
    }

    @Override
    public int hashCode() {
        // The hash uses only the set id, so two items with the same set id hash alike whatever
        // their other fields.
        return mSetId.hashCode();
    }

}
