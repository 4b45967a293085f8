/*
 * Parcel creator for StoryObject that passes the parcel to StoryObject's parcel constructor and
 * allocates typed arrays.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class StoryObjectCreator implements Parcelable.Creator<StoryObject> {

    @Override
    public StoryObject createFromParcel(final Parcel source) {
        return new StoryObject(source);
    }

    @Override
    public StoryObject[] newArray(final int size) {
        return new StoryObject[size];
    }

}
