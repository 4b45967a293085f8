/*
 * Adapts a Foursquare photo record to the PhotoItem interface. The caption comes from its tip, the
 * author name and avatar from its nested user, and the date from its creation time. Likes are not
 * modeled, so the count is always zero, the liked flag is always false, and there is no activity
 * id. When parceled, the parent's state is written first and the wrapped photo follows as one JSON
 * string, which the private Parcel constructor reads back in the same order.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.model.foursquare.FoursquarePhoto;
import com.ixlezo.mobile.android.util.JSONUtils;

import java.util.Date;

/**
 * Wraps a FoursquarePhoto as a PhotoItem; PROVIDER_FOURSQUARE is the type code handed to PhotoItem.
 */
public class PhotoItemFoursquare extends PhotoItem {

    private FoursquarePhoto mPhotoItem;

    public PhotoItemFoursquare(FoursquarePhoto photoItem) {
        super(PROVIDER_FOURSQUARE);
        // Rejecting null here lets every getter dereference mPhotoItem without its own check.
        if (photoItem == null) {
            throw new IllegalArgumentException("The activity item is not a valid photo item.");
        }

        mPhotoItem = photoItem;
    }

    @Override
    public String getUserAvatarUrl() {
        // The user and the user's photo may each be absent; if either is missing the avatar URL is
        // null.
        if (mPhotoItem.mUser != null && mPhotoItem.mUser.mPhoto != null) {
            return mPhotoItem.mUser.mPhoto.getPhotoUrl();
        } else {
            return null;
        }
    }

    @Override
    public String getUsername() {
        // Without a user the name is the empty string, not null.
        if (mPhotoItem.mUser == null) {
            return "";
        }
        // A missing first name becomes "", so a user with first name "Ann" and no last name gives
        // "Ann", while a user with only last name "Lee" gives " Lee".
        String userFirstName = (TextUtils.isEmpty(mPhotoItem.mUser.mFirstName) ? "" : mPhotoItem.mUser.mFirstName);
        String userLastName = mPhotoItem.mUser.mLastName;

        if (TextUtils.isEmpty(userLastName)) {
            return userFirstName;
        } else {
            return String.format("%s %s", userFirstName, userLastName);
        }
    }

    @Override
    public String getCaption() {
        return mPhotoItem.getTip();
    }

    @Override
    public Date getDate() {
        // A creation time of 0 counts as unset and maps to null; any other value is taken as
        // milliseconds since the epoch by Date.
        return mPhotoItem.getCreatedAt() == 0 ? null : new Date(mPhotoItem.getCreatedAt());
    }

    @Override
    public String getActivityId() {
        return null;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoItem.getPhotoUrl();
    }

    @Override
    public String getUserAvatarUrl(int maxWidth, int maxHeight) {
        // Same null handling as the unsized avatar getter, with the bounds passed through to the
        // user's photo.
        if (mPhotoItem.mUser != null && mPhotoItem.mUser.mPhoto != null) {
            return mPhotoItem.mUser.mPhoto.getPhotoUrl(maxWidth, maxHeight);
        } else {
            return null;
        }
    }

    @Override
    public String getPhotoUrl(int maxWidth, int maxHeight) {
        return mPhotoItem.getPhotoUrl(maxWidth, maxHeight);
    }

    @Override
    public String getPhotoUrl(int size) {
        return mPhotoItem.getPhotoUrl(size);
    }

    @Override
    public int getLikeCount() {
        return 0;
    }

    @Override
    public boolean isLiked() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must follow super.writeToParcel so the JSON string sits where the Parcel constructor
        // reads it.
        dest.writeString(JSONUtils.toJson(mPhotoItem));
    }

    private PhotoItemFoursquare(Parcel source) {
        super(source);
        // Reads the parent's fields through super first, then the JSON string, matching the write
        // order.
        mPhotoItem = JSONUtils.fromJson(source.readString(), FoursquarePhoto.class);
    }

    public static final Parcelable.Creator<PhotoItemFoursquare> CREATOR = new Parcelable.Creator<PhotoItemFoursquare>() {
        @Override
        public PhotoItemFoursquare createFromParcel(Parcel source) {
            return new PhotoItemFoursquare(source);
        }

        @Override
        public PhotoItemFoursquare[] newArray(int size) {
            return new PhotoItemFoursquare[size];
        }
    };
}
