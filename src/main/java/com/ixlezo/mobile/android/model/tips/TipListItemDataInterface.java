/*
 * Declares what a tip list row reads from one item: identity, owner, image URLs, story and note
 * text, creation time, collection and place, like and reply counts, comment permission, activity
 * type, position and photos. Getters that build display text take a Context.
 */
package com.ixlezo.mobile.android.model.tips;

import android.content.Context;
import android.text.Spanned;

import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Interface for data to be used in a tip list.
 */
public interface TipListItemDataInterface {
    String getActivityId();
    User getOwner();
    List<String> getImageUrls();
    Spanned getStory(Context context);
    CharSequence getNote(Context context);
    Date getCreatedAt();
    String getCollectionId();
    String getPlaceId();
    String getPlaceName();
    int getLikesCount();
    int getReplyCount();
    boolean isLiked();
    boolean isCanComment();
    ActivityType getActivityType();
    int getPosition();
    public ArrayList<PhotoItem> getPhotoItems(Context context);
}
