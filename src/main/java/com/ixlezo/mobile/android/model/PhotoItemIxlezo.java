/*
 * Builds one uniform photo entry from several kinds of Ixlezo data: activity items, collection
 * markers, comments, place list rows, users and stream activity events. Each public constructor
 * checks its source where it checks at all, then the matching parseItem overload copies the user
 * info, photo URL, caption, id, date and like state, and sets the place name when one can be
 * found. A user avatar sets mIsAvatar, which makes the sized getPhotoUrl calls build avatar URLs
 * instead of image URLs. Parceling writes the base fields and then this class's fields, in a fixed
 * order that the private Parcel constructor reads back.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityImage;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.ActivityObject;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.place.PlaceListItemDataInterface;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.GoogleUtils;

import java.util.Date;

/**
 * Represents a photo item from Ixlezo. This may be from an activity feed
 * or some other feed.
 */
public class PhotoItemIxlezo extends PhotoItem {

    private boolean mIsAvatar = false;
    private boolean mIsGcc;
    private String mUserId;
    private String mUsername;
    private String mUserAvatar;
    private User.AvatarProvider mAvatarProvider;
    private String mPhotoUrl;
    private CharSequence mDescription;
    private String mActivityId;
    private Date mCreatedAt;
    private int mLikeCount;
    private boolean mIsLiked;

    /**
     * Requires a non-null item with at least one image URL, because parseItem reads the first one.
     * A null, missing or empty list throws IllegalArgumentException.
     */
    public PhotoItemIxlezo(ActivityItem activityItem) {
        super(PROVIDER_IXLEZO);

        if (activityItem == null
                || activityItem.mImageUrls == null
                || activityItem.mImageUrls.size() == 0) {
            throw new IllegalArgumentException("The activity item is not a valid photo item.");
        }

        parseItem(activityItem);
    }

    /**
     * Only the image and its URL are checked here. The owner must also be non-null, because
     * parseItem reads its fields directly.
     */
    public PhotoItemIxlezo(UserCollectionMarker userCollectionMarker) {
        super(PROVIDER_IXLEZO);

        if (userCollectionMarker == null
                || userCollectionMarker.mImage == null
                || userCollectionMarker.mImage.mUrl == null) {
            throw new IllegalArgumentException("The activity item is not a valid photo item.");
        }

        parseItem(userCollectionMarker);
    }

    /**
     * The image and its URL are checked here. The comment's user must also be non-null, because
     * parseItem reads its fields directly.
     */
    public PhotoItemIxlezo(Comment comment) {
        super(PROVIDER_IXLEZO);

        if (comment == null
                || comment.mImage == null
                || comment.mImage.mUrl == null) {
            throw new IllegalArgumentException("The activity item is not a valid photo item.");
        }

        parseItem(comment);
    }

    /**
     * Nothing is checked here. The row must return a non-null list with at least one activity
     * image URL, because parseItem reads get(0).
     */
    public PhotoItemIxlezo(Context context,
            PlaceListItemDataInterface plidi) {
        super(PROVIDER_IXLEZO);
        parseItem(context, plidi);
    }

    /**
     * Produces an avatar entry: the photo is the user's own avatar, sized to the large_avatar_size
     * integer resource.
     */
    public PhotoItemIxlezo(Context context, User user) {
        super(PROVIDER_IXLEZO);
        parseItem(context, user);
    }

    /**
     * The stream must resolve at least one image for the event. This check calls getFirstImage,
     * and parseItem calls it again to read the URL.
     */
    public PhotoItemIxlezo(Stream stream, ActivityEvent activityEvent) {
        super(PROVIDER_IXLEZO);
        if (stream == null
                || activityEvent == null
                || activityEvent.getFirstImage(stream) == null) {
            throw new IllegalArgumentException("The activity item is not a valid photo item.");
        }
        parseItem(stream, activityEvent);
    }

    /**
     * Reads the base fields through super(in), then this class's fields in exactly the order
     * writeToParcel writes them. Reordering either side shifts every field read after the change.
     */
    private PhotoItemIxlezo(Parcel in) {
        super(in);
        mUserId = in.readString();
        mUsername = in.readString();
        mUserAvatar = in.readString();
        mAvatarProvider = (User.AvatarProvider) in.readSerializable();
        mIsAvatar = in.readInt() != 0;
        mPhotoUrl = in.readString();
        mDescription = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mActivityId = in.readString();
        mCreatedAt = (Date) in.readSerializable();
        mLikeCount = in.readInt();
        mIsLiked = in.readInt() != 0 ? true : false;
        mIsGcc = in.readInt() != 0 ? true : false;
    }

    private void parseItem(Context context, PlaceListItemDataInterface plidi) {
        User user = plidi.getActivityUser();
        if (user != null) {
            mUserId = user.getId();
            mUsername = user.mUsername;
            mUserAvatar = user.mAvatarUrl;
            mAvatarProvider = user.getAvatarProvider();
        }
        // Only the first activity image becomes the photo; any further URLs are ignored.
        mPhotoUrl = plidi.getActivityImageUrls().get(0);
        mDescription = plidi.getActivityString(context);
        mActivityId = plidi.getActivityId();
        mCreatedAt = plidi.getActivityCreatedAt();
        mLikeCount = plidi.getLikeCount();
        mIsLiked = plidi.isLiked();

        mIsGcc = false;
        setPlaceName(plidi.getName());
    }

    private void parseItem(Stream stream, ActivityEvent activityEvent) {
        // The user comes from the event's SOURCE context. If none is found, the user fields stay
        // null while the rest is still filled.
        User user = activityEvent.getObject(stream, Stream.ActivityContext.SOURCE, User.class);
        if (user != null) {
            mUserId = user.getId();
            mUsername = user.mUsername;
            mUserAvatar = user.mAvatarUrl;
            mAvatarProvider = user.getAvatarProvider();
        }
        ActivityNote note = activityEvent.getFirstNote(stream);
        ActivityImage image = activityEvent.getFirstImage(stream);

        // A missing image or note falls back to an empty string instead of null.
        mPhotoUrl = image == null ? "" : image.mUrl;
        mDescription = note == null ? "" : note.mDescription;
        mActivityId = activityEvent.mActivityId;
        mCreatedAt = activityEvent.mCreatedAt;
        mLikeCount = activityEvent.mLikesCount;
        mIsLiked = activityEvent.mLiked;

        // True only for a COMMENT event whose direct object is a COLLECTION; for example, a
        // COMMENT on a PLACE gives false.
        mIsGcc = activityEvent.mActivityType == ActivityType.COMMENT
                && activityEvent.getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.COLLECTION;

        // Try to find the place that this note is referring to
        String placeId = activityEvent.findObjectType(IxlezoObject.ObjectType.PLACE);
        if (!TextUtils.isEmpty(placeId)) {
            // The id alone gives no name, so the place object has to be resolved from the stream.
            // If the stream lacks it, the place name stays unset.
            Place place = (Place) stream.findObject(placeId, IxlezoObject.ObjectType.PLACE);
            if (place != null) {
                setPlaceName(place.getName());
            }
        }
    }

    private void parseItem(ActivityItem<?, ?> activityItem) {
        User mUser = activityItem.mUser;
        mUserId = mUser.getId();
        mUsername = mUser.mUsername;
        mUserAvatar = mUser.mAvatarUrl;
        mAvatarProvider = mUser.getAvatarProvider();

        mPhotoUrl = activityItem.mImageUrls.get(0);
        mDescription = activityItem.mNote;
        mActivityId = activityItem.mId;
        mCreatedAt = activityItem.mCreatedAt;
        mLikeCount = activityItem.mLikesCount;
        mIsLiked = activityItem.mLiked;

        // When both the direct and the indirect objects are places, the indirect one is set last
        // and its name wins; for example, direct "Cafe A" and indirect "Park B" give "Park B".
        // Each cast relies on an object of type PLACE being an ActivityObjectPlace.
        if (activityItem.getDirectObjectType() == IxlezoObject.ObjectType.PLACE) {
            ActivityObject.ActivityObjectPlace objectPlace = (ActivityObject.ActivityObjectPlace) activityItem
                    .mDirectObject;
            setPlaceName(objectPlace.mName);
        }
        if (activityItem.getIndirectObjectType() == IxlezoObject.ObjectType.PLACE) {
            ActivityObject.ActivityObjectPlace objectPlace = (ActivityObject.ActivityObjectPlace) activityItem
                    .mIndirectObject;
            setPlaceName(objectPlace.mName);
        }
    }

    private void parseItem(Comment comment) {
        User mUser = comment.mUser;
        mUserId = mUser.getId();
        mUsername = mUser.mUsername;
        mUserAvatar = mUser.mAvatarUrl;
        mAvatarProvider = mUser.getAvatarProvider();

        mPhotoUrl = comment.mImage.mUrl;
        // A comment without a note gets an empty caption, not null.
        mDescription = comment.mNote == null ? "" : comment.mNote.mDescription;
        mActivityId = comment.mCommentId;
        mCreatedAt = comment.mCreatedAt;
        mLikeCount = comment.mLikesCount;
        mIsLiked = comment.mLiked;

        // The place name stays null when the comment has no business attached.
        if (comment.mBusiness != null) {
            setPlaceName(comment.mBusiness.getName());
        }
    }

    private void parseItem(UserCollectionMarker userCollectionMarker) {
        User mUser = userCollectionMarker.mOwner;
        mUserId = mUser.getId();
        mUsername = mUser.mUsername;
        mUserAvatar = mUser.mAvatarUrl;
        mAvatarProvider = mUser.getAvatarProvider();

        // The URL, caption and date come from the marker's getters, and the marker's own name
        // becomes the place name.
        mPhotoUrl = userCollectionMarker.getImageUrl();
        mDescription = userCollectionMarker.getDescription();
        mActivityId = userCollectionMarker.mActivityId;
        mCreatedAt = userCollectionMarker.getCreatedAt();
        mLikeCount = userCollectionMarker.mLikeCount;
        mIsLiked = userCollectionMarker.mIsLiked;

        setPlaceName(userCollectionMarker.getName());
    }

    private void parseItem(Context context, User user) {
        mUserId = user.getId();
        mUsername = user.mUsername;
        mUserAvatar = user.mAvatarUrl;
        mAvatarProvider = user.getAvatarProvider();

        // Marks the entry as an avatar, so the sized getPhotoUrl calls route through
        // getUserAvatarUrl instead of image sizing.
        mIsAvatar = true;
        String avatarUrl = user.mAvatarUrl;
        int largeAvatarSize = context.getResources().getInteger(R.integer.large_avatar_size);
        // A switch on a null provider throws NullPointerException, so the user must report a
        // provider. Facebook avatars are rebuilt from the Facebook id at the large square size,
        // Google URLs are resized from the stored URL, and any other provider keeps the stored URL
        // as it is.
        switch (mAvatarProvider) {
        case FACEBOOK:
            avatarUrl = FacebookUtils.getAvatarUrlForUserId(user.getFacebookId(),
                    largeAvatarSize, largeAvatarSize, false);
            break;
        case GOOGLE:
            avatarUrl = GoogleUtils.getAvatarUrl(avatarUrl, largeAvatarSize);
            break;
        default:
            break;
        }
        mPhotoUrl = avatarUrl;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    @Override
    public String getUserAvatarUrl() {
        return mUserAvatar;
    }

    @Override
    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    @Override
    public CharSequence getCaption() {
        return mDescription;
    }

    @Override
    public Date getDate() {
        return mCreatedAt;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String mPhotoUrl) {
        this.mPhotoUrl = mPhotoUrl;
    }

    @Override
    public String getUserAvatarUrl(int width, int height) {
        // Resizing depends on the stored avatar provider, so one stored URL can yield different
        // sized URLs for different providers.
        return IxlezoUtils.getAvatarUrl(mUserAvatar, mAvatarProvider, width, height);
    }

    @Override
    public String getPhotoUrl(int size) {
        // Avatars resize through the provider's avatar URL rules. Other photos use Ixlezo image
        // sizing, with size used for both dimensions.
        return mIsAvatar ? getUserAvatarUrl(size, size) : IxlezoUtils.getImageUrl(getPhotoUrl(),
                size);
    }

    @Override
    public String getPhotoUrl(int width, int height) {
        // Uses the same routing as the single-size version, but passes width and height
        // separately.
        return mIsAvatar ? getUserAvatarUrl(width, height) : IxlezoUtils.getImageUrl(
                getPhotoUrl(), width, height);
    }

    @Override
    public String getActivityId() {
        return mActivityId;
    }

    public void setActivityId(String activityId) {
        mActivityId = activityId;
    }

    @Override
    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        this.mLikeCount = likeCount;
    }

    @Override
    public boolean isLiked() {
        return mIsLiked;
    }

    public void setLiked(boolean liked) {
        this.mIsLiked = liked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor field for field, after the base class writes the
        // provider and place name. Booleans go as the ints 1 or 0. The caption goes through
        // TextUtils so that it reads back as a CharSequence.
        super.writeToParcel(dest, flags);
        dest.writeString(mUserId);
        dest.writeString(mUsername);
        dest.writeString(mUserAvatar);
        dest.writeSerializable(mAvatarProvider);
        dest.writeInt(mIsAvatar ? 1 : 0);
        dest.writeString(mPhotoUrl);
        TextUtils.writeToParcel(mDescription, dest, flags);
        dest.writeString(mActivityId);
        dest.writeSerializable(mCreatedAt);
        dest.writeInt(mLikeCount);
        dest.writeInt(mIsLiked ? 1 : 0);
        dest.writeInt(mIsGcc ? 1 : 0);
    }

    public static final Parcelable.Creator<PhotoItemIxlezo> CREATOR = new Parcelable.Creator<PhotoItemIxlezo>() {

        @Override
        public PhotoItemIxlezo createFromParcel(Parcel in) {
            return new PhotoItemIxlezo(in);
        }

        @Override
        public PhotoItemIxlezo[] newArray(int size) {
            return new PhotoItemIxlezo[size];
        }

    };

    public void setUserAvatar(String userAvatar) {
        mUserAvatar = userAvatar;
    }

    public void setAvatarProvider(User.AvatarProvider avatarProvider) {
        mAvatarProvider = avatarProvider;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }

    /**
     * Set only by the stream-event constructor or restored from a Parcel. The plain constructors
     * leave it false, and the place-row constructor sets false explicitly.
     */
    public boolean isGcc() {
        return mIsGcc;
    }
}
