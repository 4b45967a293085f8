/*
 * Adapts one item of an activity Stream to the tip-list interface. The constructor picks the
 * stream item at the given position and keeps that item's first ActivityEvent. Nearly every getter
 * then reads a field of that event, or resolves something the event refers to through the Stream,
 * which holds the users, images, notes and objects that the event points at. Place lookups try the
 * event's direct object first and its indirect object second, and an id set through setPlaceId
 * takes precedence over both. The Parcelable support writes and reads only the position.
 */
package com.ixlezo.mobile.android.model.tips;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityImage;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.model.activity.Stream;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class StreamTipListItemDataInterface implements Parcelable, TipListItemDataInterface {
    /**
     * Required by the Android Parcelable contract to recreate single instances and typed arrays.
     */
    public static final Creator<StreamTipListItemDataInterface> CREATOR = new Creator<StreamTipListItemDataInterface>() {
        @Override
        public StreamTipListItemDataInterface createFromParcel(Parcel in) {
            return new StreamTipListItemDataInterface(in);
        }

        @Override
        public StreamTipListItemDataInterface[] newArray(int size) {
            return new StreamTipListItemDataInterface[size];
        }
    };
    /**
     * Every lookup of users, images, notes and related objects for the event is resolved against
     * this stream.
     */
    private Stream mStream;
    private final int mPosition;
    private ActivityEvent mActivityEvent;
    /**
     * When non-null, overrides the place id derived from the event; null means the id is derived.
     */
    private String mPlaceId = null;

    /**
     * Restores only mPosition, in the order writeToParcel wrote it; mStream and mActivityEvent
     * stay unset.
     */
    StreamTipListItemDataInterface(Parcel in) {
        mPosition = in.readInt();
    }

    /**
     * position must be a valid index into stream.mStreamItems.
     */
    public StreamTipListItemDataInterface(Stream stream, int position) {
        mStream = stream;
        mPosition = position;

        // Only the first activity of the item at this position is used. The item must have at
        // least one activity.
        mActivityEvent = mStream.getActivities(stream.mStreamItems.get(mPosition)).get(0);
    }

    @Override
    public String getActivityId() {
        return mActivityEvent.mActivityId;
    }

    @Override
    public User getOwner() {
        return mStream.getUser(mActivityEvent.mOwnerId);
    }

    @Override
    public List<String> getImageUrls() {
        // Copies each image's mUrl in order, so an event with no images yields an empty list.
        LinkedList<String> urls = new LinkedList<String>();
        List<ActivityImage> images = mActivityEvent.getAllImages(mStream);
        for (int i = 0; i < images.size(); i++) {
            urls.add(images.get(i).mUrl);
        }
        return urls;
    }

    @Override
    public Spanned getStory(Context context) {
        // The story is read from the stream item at mPosition, not from the chosen activity event.
        return mStream.mStreamItems.get(mPosition).getLinkedStory(context);
    }

    @Override
    public CharSequence getNote(final Context context) {
        final ActivityNote firstNote = mActivityEvent.getFirstNote(mStream);
        // Null when the stream has no first note for this event.
        return firstNote == null ? null : firstNote.getDisplayText(context);
    }

    @Override
    public Date getCreatedAt() {
        return mActivityEvent.mCreatedAt;
    }

    @Override
    public String getCollectionId() {
        // The direct object is looked up as a UserCollection only for COLLECTION_ADD_PLACE events;
        // for any other type, or when the lookup returns null, the result is null.
        final UserCollection collection = mActivityEvent.mActivityType.equals(ActivityType.COLLECTION_ADD_PLACE) ? mActivityEvent.getObject(mStream, Stream.ActivityContext.DIRECT, UserCollection.class) : null;
        return collection != null ? collection.getId() : null;
    }

    @Override
    public String getPlaceId() {
        String placeId = null;
        // The order is the explicit override, then a PLACE direct object, then a PLACE indirect
        // object; for example, an event whose direct and indirect objects are both places yields
        // the direct one's id.
        if (mPlaceId != null) {
            placeId = mPlaceId;
        } else if (mActivityEvent.getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.PLACE) {
            final Place place = mActivityEvent.getObject(mStream, Stream.ActivityContext.DIRECT, Place.class);
            placeId = place != null ? place.getId() : null;
        } else if (mActivityEvent.getObjectType(Stream.ActivityContext.INDIRECT) == IxlezoObject.ObjectType.PLACE) {
            final Place place = mActivityEvent.getObject(mStream, Stream.ActivityContext.INDIRECT, Place.class);
            placeId = place != null ? place.getId() : null;
        }
        return placeId;
    }

    public void setPlaceId(String placeId) {
        mPlaceId = placeId;
    }

    @Override
    public String getPlaceName() {
        // Uses the same direct-then-indirect order as getPlaceId, but never consults mPlaceId.
        return mActivityEvent.getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.PLACE ?
                placeName(mActivityEvent.getObject(mStream, Stream.ActivityContext.DIRECT, Place.class)) :
                mActivityEvent.getObjectType(Stream.ActivityContext.INDIRECT) == IxlezoObject.ObjectType.PLACE ?
                        placeName(mActivityEvent.getObject(mStream, Stream.ActivityContext.INDIRECT, Place.class)) :
                        null;
    }

    /**
     * Null-safe helper shared by both branches of getPlaceName.
     */
    private static String placeName(final Place place) {
        return place != null ? place.getName() : null;
    }

    @Override
    public int getLikesCount() {
        return mActivityEvent.mLikesCount;
    }

    @Override
    public int getReplyCount() {
        return mActivityEvent.mRepliesCount;
    }

    @Override
    public boolean isLiked() {
        return mActivityEvent.mLiked;
    }

    @Override
    public boolean isCanComment() {
        return canComment(mActivityEvent);
    }

    @Override
    public ActivityType getActivityType() {
        return mActivityEvent.mActivityType;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public ArrayList<PhotoItem> getPhotoItems(Context context) {
        ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
        // Wraps the whole event in a single PhotoItemIxlezo, so the list has exactly one element
        // whatever the image count.
        photoItems.add(new PhotoItemIxlezo(mStream, mActivityEvent));
        return photoItems;
    }

    private boolean canComment(final ActivityEvent activityEvent) {
        // True for every COLLECTION_ADD_PLACE event, and for COMMENT events only when their direct
        // object is a place; for example, a COMMENT whose direct object is a user yields false.
        return activityEvent.mActivityType == ActivityType.COLLECTION_ADD_PLACE ||
                (activityEvent.mActivityType == ActivityType.COMMENT &&
                 activityEvent.getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.PLACE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the position is written, and the Parcel constructor reads it back in the same
        // order.
        dest.writeInt(mPosition);
    }
}
