/*
 * Represents one activity as a flat list of references, each a context, id and type, whose real
 * objects are resolved through a Stream only when asked. from turns an ActivityItemComment into
 * this shape: one direct and one indirect reference, plus note-set and image-set references built
 * from the comment id. getObject finds the first reference with a given context and asks the
 * stream for it. getFirstOf and getAllOf treat that result as an ActivitySet and resolve the ids
 * it lists with a second stream lookup.
 */
package com.ixlezo.mobile.android.model.activity;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

/** An activity event whose objects are referenced by id and resolved through a {@link Stream}.
 */
public class ActivityEvent extends Observable {
    @SerializedName("owner_id")
    public String mOwnerId;

    @SerializedName("owner_type")
    private IxlezoObject.ObjectType mOwnerType;

    @SerializedName("activity_type")
    public ActivityType mActivityType;
    
    @SerializedName("activity_id")
    public String mActivityId;
    
    @SerializedName("created_at")
    public Date mCreatedAt;
    
    @SerializedName("activity_objects")
    private ArrayList<ActivityObject> mObjects;
    
    @SerializedName("is_liked")
    public boolean mLiked = false;

    @SerializedName("likes_count")
    public int mLikesCount = 0;
    
    @SerializedName("replies_count")
    public int mRepliesCount = 0;
    
    @SerializedName("is_active")
    private boolean mIsActive;

    @SerializedName("updated_at")
    private Date mUpdatedAt;
    
    @SerializedName("privacy_level")
    private int mPrivacyLevel;
    
    /**
     * Builds an event from a comment item; returns null for a null comment.
     */
    public static ActivityEvent from(ActivityItemComment comment) {
        final ActivityEvent evt = new ActivityEvent();
        evt.mObjects = new ArrayList<ActivityObject>();
        
        if (comment == null) return null;
        evt.mActivityId = comment.mId;
        evt.mCreatedAt = comment.mCreatedAt;
        evt.mLiked = comment.mLiked;
        evt.mLikesCount = comment.mLikesCount;
        evt.mRepliesCount = comment.mRepliesCount;
        evt.mUpdatedAt = comment.mUpdatedAt;
        evt.mActivityType = comment.mActivityType;
        // An item with no activity type is treated as a comment.
        if (evt.mActivityType == null) evt.mActivityType = ActivityType.COMMENT;
        evt.mIsActive = comment.mActive;
        
        // comment.mUser must be non-null, because the owner id and owner type both come from it.
        evt.mOwnerId = comment.mUser.getId();
        evt.mOwnerType = comment.mUser.getType();
        evt.mPrivacyLevel = comment.mPrivacyLevel;
        
        // The direct and indirect references are always added, even when the comment's ids are
        // null, so a converted event has at least two entries.
        final ActivityObject direct = new ActivityObject();
        direct.mContext = Stream.ActivityContext.DIRECT;
        direct.mObjectId = comment.getDirectObjectId();
        direct.mObjectType = comment.getDirectObjectType();
        evt.mObjects.add(direct);
        
        final ActivityObject indirect = new ActivityObject();
        indirect.mContext = Stream.ActivityContext.INDIRECT;
        indirect.mObjectId = comment.getIndirectObjectId();
        indirect.mObjectType = comment.getIndirectObjectType();
        evt.mObjects.add(indirect);
        
        if (!StringUtils.isEmpty(comment.mNote)) {
            final ActivityObject note = new ActivityObject();
            note.mContext = Stream.ActivityContext.NOTE;
            note.mObjectType = IxlezoObject.ObjectType.NOTE_SET;
            // The set id is derived from the comment id, so comment "c1" gives "c1_note_set".
            // getFirstNote resolves only if the stream holds an ActivitySet under that id.
            note.mObjectId = comment.mId + "_note_set";
            evt.mObjects.add(note);
        }
        
        if (!CollectionUtils.isEmpty(comment.mImageUrls)) {
            // Adds one IMAGE reference per URL, and every one has the same id "<id>_image_set".
            // With three URLs the list gets three identical entries, and getObject uses only the
            // first.
            for (int i = 0; i < comment.mImageUrls.size(); i ++) {
                final ActivityObject img = new ActivityObject();
                img.mContext = Stream.ActivityContext.IMAGE;
                img.mObjectType = IxlezoObject.ObjectType.IMAGE_SET;
                img.mObjectId = comment.mId + "_image_set";
                evt.mObjects.add(img);
            }
        }
        
        return evt;
    }
    
    /**
     * Returns the object of the first activity object with the specified context,
     * looked up in the specified stream, or null if there is none or the lookup fails.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(Stream stream, Stream.ActivityContext context, Class<T> clazz) {
        // Stops at the first reference whose context matches, even when the stream returns null
        // for it. Later matches are never tried.
        for (ActivityObject obj : mObjects) {
            if (obj.mContext != context) continue;
            
            Object found = null;
            try {
                // A ClassCastException or NullPointerException thrown by the lookup, for example
                // from a null stream, is swallowed and the method returns null.
                found = stream.findObject(obj.mObjectId, obj.mObjectType);
            } catch (ClassCastException cce) { }
              catch (NullPointerException npe) { }
            // The cast is unchecked and clazz is not used. A result of the wrong type therefore
            // fails with ClassCastException at the caller's assignment, not here.
            return (T) found;
        }
        
        return null;
    }
    
    public IxlezoObject.ObjectType getObjectType(Stream.ActivityContext context) {
        for (ActivityObject obj : mObjects) {
            if (obj.mContext == context) {
                return obj.mObjectType;
            }
        }
        
        return null;
    }
    
    private <T> T getFirstOf(Stream stream, Stream.ActivityContext context, IxlezoObject.ObjectType type, Class<T> clazz) {
        final ActivitySet set = getObject(stream, context, ActivitySet.class);
        // Returns null when there is no set or the set is empty. Otherwise only the first listed
        // id is resolved, and an object that is not of clazz also gives null.
        if (set == null || set.mIds.size() < 1) return null;
        final Object obj = stream.findObject(set.mIds.get(0), type);
        if (clazz.isInstance(obj)) return clazz.cast(obj);
        
        return null;
    }
    
    private <T> ArrayList<T> getAllOf(Stream stream, Stream.ActivityContext context, IxlezoObject.ObjectType type, Class<T> clazz) {
        final ArrayList<T> objs = new ArrayList<T>();
        final ActivitySet set = getObject(stream, context, ActivitySet.class);
        // Returns an empty list rather than null. Ids that resolve to null or to another class are
        // skipped.
        if (set == null || set.mIds.size() < 1) return objs;
        for (int i = 0; i < set.mIds.size(); i ++) {
            final Object obj = stream.findObject(set.mIds.get(i), type);
            if (clazz.isInstance(obj)) objs.add(clazz.cast(obj));
        }
        
        return objs;
    }
    
    public ActivityNote getFirstNote(Stream stream) {
        return getFirstOf(stream, Stream.ActivityContext.NOTE, IxlezoObject.ObjectType.NOTE, ActivityNote.class);
    }
    
    public ActivityImage getFirstImage(Stream stream) {
        return getFirstOf(stream, Stream.ActivityContext.IMAGE, IxlezoObject.ObjectType.IMAGE, ActivityImage.class);
    }

    public ArrayList<ActivityImage> getAllImages(Stream stream) {
        return getAllOf(stream, Stream.ActivityContext.IMAGE, IxlezoObject.ObjectType.IMAGE, ActivityImage.class);
    }

    /** Searches the activity object array for the first object of the specified
     *  type and returns its object id, or null if there is none.
     */
    public String findObjectType(IxlezoObject.ObjectType type) {
        // Matches on type alone, whatever the context; the first match in list order wins.
        for (ActivityObject part : mObjects) {
            if (part.mObjectType == type) { return part.mObjectId; }
        }
        
        return null;
    }
    
    /**
     * One reference in an event: its role (the context), plus the id and type used to look it up
     * in a Stream.
     */
    public static class ActivityObject {
        @SerializedName("context")
        public Stream.ActivityContext mContext;
        
        @SerializedName("object_id")
        public String mObjectId;
        
        @SerializedName("object_type")
        public IxlezoObject.ObjectType mObjectType;
    }
}
