/*
 * Names one object mentioned in a story by type, id and display name. Gson can fill it from JSON,
 * and it can be sent through an Android Parcel. The parcel constructor and writeToParcel must
 * handle the fields in the same order.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.google.gson.annotations.SerializedName;

public class StoryObject implements Parcelable {
    @SerializedName(value = "object_type")
    public final IxlezoObject.ObjectType mObjectType;
    @SerializedName(value = "object_id")
    private final String mObjectId;
    @SerializedName(value = "object_name")
    private final String mObjectName;

    /**
     * Reads id, name, then type. This matches the write order in writeToParcel, and reordering
     * either side would put values into the wrong fields.
     */
    StoryObject(Parcel in) {
        mObjectId = in.readString();
        mObjectName = in.readString();
        mObjectType = (IxlezoObject.ObjectType)in.readSerializable();

    }

    public String getObjectName() {
        // Returns an empty string instead of null, so callers can use the name directly as text.
        return mObjectName == null ? "" : mObjectName;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectId);
        dest.writeString(mObjectName);
        // The enum is written as a Serializable and cast back in the parcel constructor.
        dest.writeSerializable(mObjectType);
    }

    /**
     * The Android Parcelable mechanism finds this static field by reflection to rebuild instances.
     */
    public static final Creator<StoryObject> CREATOR = new Creator<StoryObject>() {
        @Override
        public StoryObject createFromParcel(Parcel in) {
            return new StoryObject(in);
        }

        @Override
        public StoryObject[] newArray(int size) {
            return new StoryObject[size];
        }
    };
}
