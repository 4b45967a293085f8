/*
 * Adapts a third-party photo to PhotoItem: the caption is the photo's note, the name and avatar
 * come from its user, and the date is passed straight through. Likes and activity id are not
 * supported. The unsized and single-size URL getters both forward to the photo's two-dimension
 * getPhotoUrl. Parceling writes the parent state and then the photo as JSON, and getPhoto hands
 * out the wrapped object itself.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.ixlezo.mobile.android.util.JSONUtils;

import java.util.Date;

/**
 * Wraps a ThirdPartyPhoto as a PhotoItem; PROVIDER_THIRD_PARTY is the type code handed to PhotoItem.
 */
public class PhotoItemThirdParty extends PhotoItem {

    private ThirdPartyPhoto mPhotoItem;

    public PhotoItemThirdParty(ThirdPartyPhoto photoItem) {
        super(PROVIDER_THIRD_PARTY);
        if (photoItem == null) {
            throw new IllegalArgumentException("The activity item is not a valid photo item.");
        }

        mPhotoItem = photoItem;
    }

    @Override
    public String getUserAvatarUrl() {
        // A missing user gives a null avatar, whereas getUsername returns "" for the same case.
        return mPhotoItem.getUser() == null ? null : mPhotoItem.getUser().getUserAvatarUrl();
    }

    @Override
    public String getUsername() {
        return mPhotoItem.getUser() == null ? "" : mPhotoItem.getUser().getDisplayName();
    }

    @Override
    public String getCaption() {
        return mPhotoItem.getNote();
    }

    @Override
    public Date getDate() {
        return mPhotoItem.getCreatedAt();
    }

    @Override
    public String getActivityId() {
        return null;
    }

    @Override
    public String getPhotoUrl() {
        // Passes -1 for both dimensions instead of a size; how that is read is up to
        // ThirdPartyPhoto.
        return mPhotoItem.getPhotoUrl(-1, -1);
    }

    @Override
    public String getUserAvatarUrl(int maxWidth, int maxHeight) {
        return mPhotoItem.getUser() == null ? null : mPhotoItem.getUser().getUserAvatarUrl(maxWidth, maxHeight);
    }

    @Override
    public String getPhotoUrl(int maxWidth, int maxHeight) {
        return mPhotoItem.getPhotoUrl(maxWidth, maxHeight);
    }

    @Override
    public String getPhotoUrl(int size) {
        // Requests a square bound: a size of 200 becomes getPhotoUrl(200, 200).
        return mPhotoItem.getPhotoUrl(size, size);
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
        // Written after the parent's fields, in the order the Parcel constructor reads them back.
        dest.writeString(JSONUtils.toJson(mPhotoItem));
    }

    private PhotoItemThirdParty(Parcel source) {
        super(source);
        // The photo is rebuilt from the JSON string that follows the parent's parceled fields.
        mPhotoItem = JSONUtils.fromJson(source.readString(), ThirdPartyPhoto.class);
    }

    public static final Parcelable.Creator<PhotoItemThirdParty> CREATOR = new Parcelable.Creator<PhotoItemThirdParty>() {
        @Override
        public PhotoItemThirdParty createFromParcel(Parcel source) {
            return new PhotoItemThirdParty(source);
        }

        @Override
        public PhotoItemThirdParty[] newArray(int size) {
            return new PhotoItemThirdParty[size];
        }
    };

    public ThirdPartyPhoto getPhoto() {
        return mPhotoItem;
    }
}
