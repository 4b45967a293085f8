/*
 * Holds one activity image (id, URL and description) and can be written to and read from a Parcel.
 * from expands a comment's image URLs into one image per URL, and every image takes the comment's
 * note as its description.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Observable;

public class ActivityImage extends Observable implements Parcelable {
    @SerializedName("image_id")
    public String mId;
    
    @SerializedName("url")
    public String mUrl;
    
    @SerializedName("description")
    private String mDescription;
    
    public ActivityImage() { }
    
    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other would put values into the wrong fields.
     */
    protected ActivityImage(Parcel in) {
        mId = in.readString();
        mUrl = in.readString();
        mDescription = in.readString();
    }
    
    public static ArrayList<ActivityImage> from (ActivityItemComment comment) {
        final ArrayList<ActivityImage> images = new ArrayList<ActivityImage>();
        // comment.mImageUrls must be non-null.
        for (int i = 0; i < comment.mImageUrls.size(); i ++) {
            final ActivityImage image = new ActivityImage();
            // Ids are built from the index, so comment "c1" with two URLs gives "c1_image_0" and
            // "c1_image_1".
            image.mId = comment.mId + "_image_" + i;
            image.mDescription = comment.mNote;
            image.mUrl = comment.mImageUrls.get(i);
            images.add(image);
        }
        
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mUrl);
        dest.writeString(mDescription);
    }
    
    public static final Parcelable.Creator<ActivityImage> CREATOR = new Parcelable.Creator<ActivityImage>() {
        @Override
        public ActivityImage createFromParcel(Parcel in) {
            return new ActivityImage(in);
        }

        @Override
        public ActivityImage[] newArray(int size) {
            return new ActivityImage[size];
        }
    };
}
