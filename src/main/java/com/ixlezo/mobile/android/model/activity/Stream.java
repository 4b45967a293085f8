/*
 * Holds one page of the activity stream. It keeps an ordered list of stream items plus id-keyed
 * tables of the activities, users, places, collections, notes, images and sets they refer to.
 * Stream items store only ids, and findObject and the getters resolve those ids against the
 * tables. Pages are merged with append. addComment inserts a locally created comment into the
 * front of the list and adds matching table entries under generated ids. removeComment takes the
 * comment back out.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;

import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class Stream extends Observable {
    @SerializedName(value = "activity_sets")
    public List<StreamItem> mStreamItems = new ArrayList<StreamItem>();
    @SerializedName(value = "activities")
    private Map<String, ActivityEvent> mActivities = new HashMap<String, ActivityEvent>();
    @SerializedName(value = "maps")
    private Map<String, UserCollection> mCollections = new HashMap<String, UserCollection>();
    @SerializedName(value = "users")
    private Map<String, User> mUsers = new HashMap<String, User>();
    @SerializedName(value = "businesses")
    private Map<String, Place> mBusinesses = new HashMap<String, Place>();
    @SerializedName(value = "notes")
    private Map<String, ActivityNote> mNotes = new HashMap<String, ActivityNote>();
    @SerializedName(value = "images")
    private Map<String, ActivityImage> mImages = new HashMap<String, ActivityImage>();
    @SerializedName(value = "note_sets")
    private Map<String, ActivitySet> mNoteSets = new HashMap<String, ActivitySet>();
    @SerializedName(value = "image_sets")
    private Map<String, ActivitySet> mImageSets = new HashMap<String, ActivitySet>();
    @SerializedName(value = "editor_sets")
    private Map<String, ActivitySet> mEditorSets = new HashMap<String, ActivitySet>();

    /**
     * List items are added after the current ones. For the tables, putAll means an entry in other
     * replaces one here that has the same id.
     */
    public void append(Stream other) {
        mStreamItems.addAll(other.mStreamItems);
        mActivities.putAll(other.mActivities);
        mCollections.putAll(other.mCollections);
        mUsers.putAll(other.mUsers);
        mBusinesses.putAll(other.mBusinesses);
        mNotes.putAll(other.mNotes);
        mImages.putAll(other.mImages);
        mNoteSets.putAll(other.mNoteSets);
        mImageSets.putAll(other.mImageSets);
        mEditorSets.putAll(other.mEditorSets);
    }

    /**
     * Removes the activity entry. It also drops every stream item whose id list contains the
     * comment id, even when that item lists other ids too.
     */
    public void removeComment(String commentId) {
        mActivities.remove(commentId);
        Iterator<StreamItem> iterator = mStreamItems.iterator();
        while (iterator.hasNext()) {
            StreamItem item = iterator.next();
            if (item.mIds.contains(commentId)) {
                iterator.remove();
            }
        }
    }

    // modifier

    public void addComment(Context context, ActivityItemComment comment) {
        // Stores the comment as an activity under its own id, which is how getActivities finds it
        // from the stream item's id list.
        mActivities.put(comment.mId, ActivityEvent.from(comment));

        StreamItem streamItem = StreamItem.from(context, comment);

        User currentUser = SessionManager.getInstance(context).getCurrentUser();
        // Adds the current user to the user table, so the new item's author can be resolved
        // through getUser.
        mUsers.put(currentUser.getId(), currentUser);

        if (!StringUtils.isEmpty(comment.mNote)) {
            // Generated ids follow the comment id. For comment "c1" the note is "c1_note" and its
            // set is "c1_note_set".
            String noteId = comment.mId + "_note";
            ActivityNote note = ActivityNote.from(comment);
            mNotes.put(noteId, note);

            ActivitySet noteSet = new ActivitySet();
            noteSet.mSetId = comment.mId + "_note" + "_set";
            List<String> ids = new ArrayList<String>();
            ids.add(noteId);
            noteSet.mSetCount = 1;
            noteSet.mIds = ids;

            mNoteSets.put(noteSet.mSetId, noteSet);
        }
        if (!CollectionUtils.isEmpty(comment.mImageUrls)) {
            List<String> imageSetIds = new ArrayList<String>();
            List<ActivityImage> activityImages = ActivityImage.from(comment);
            ActivitySet imageSet = new ActivitySet();
            imageSet.mSetId = comment.mId + "_image_set";
            imageSet.mSetCount = activityImages.size();
            for (int i = 0; i < activityImages.size(); ++i) {
                // For comment "c1" with two images, the images are stored as "c1_image_0" and
                // "c1_image_1" and listed in set "c1_image_set" with count 2.
                String imageId = comment.mId + "_image_" + i;
                mImages.put(imageId, activityImages.get(i));
                imageSetIds.add(imageId);
            }
            imageSet.mIds = imageSetIds;
            mImageSets.put(imageSet.mSetId, imageSet);
        }
        // Added last, so the item goes to the top of the stream after all the entries it refers to
        // are in place.
        mStreamItems.add(0, streamItem);

    }

    // accessors
    public User getUser(String id) {
        return mUsers.get(id);
    }

    /**
     * Chooses the table by object type. For example, (id "c1", ACTIVITY) reads mActivities. It
     * returns null when the id is missing or the type has no case here.
     */
    public Object findObject(String id, IxlezoObject.ObjectType objectType) {
        Object object = null;
        switch (objectType) {
            case USER:
                object = mUsers.get(id);
                break;
            case PLACE:
                object = mBusinesses.get(id);
                break;
            case COLLECTION:
                object = mCollections.get(id);
                break;
            case ACTIVITY:
                object = mActivities.get(id);
                break;
            case IMAGE:
                object = mImages.get(id);
                break;
            case NOTE:
                object = mNotes.get(id);
                break;
            case NOTE_SET:
                object = mNoteSets.get(id);
                break;
            case IMAGE_SET:
                object = mImageSets.get(id);
                break;
            case EDITOR_SET:
                object = mEditorSets.get(id);
                break;
            default:
                break;
        }

        return object;
    }

    /**
     * Resolves the item's ids in order. An id with no entry in mActivities adds null to the list,
     * so the list size always equals the number of ids.
     */
    public List<ActivityEvent> getActivities(StreamItem streamItem) {
        List<ActivityEvent> activities = new ArrayList<>();
        for (String id : streamItem.mIds) {
            activities.add(mActivities.get(id));
        }
        return activities;
    }

    public List<ActivityEvent> getAllActivities() {
        // Returns a new list, so changing it does not change the table. The order follows HashMap
        // iteration and is not the stream's order.
        return new ArrayList<>(mActivities.values());
    }

    public ActivityImage getImage(String id) {
        return mImages.get(id);
    }

    public ActivityNote getNote(String id) {
        return mNotes.get(id);
    }

    public enum ActivityContext {
        @SerializedName(value = "0") SOURCE(0),
        @SerializedName(value = "1") DIRECT(1),
        @SerializedName(value = "2") INDIRECT(2),
        @SerializedName(value = "3") NOTE(3),
        @SerializedName(value = "4") IMAGE(4),
        @SerializedName(value = "5") EDITOR(5);

        final int mValue;

        ActivityContext(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

}
