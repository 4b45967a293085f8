/*
 * Parcel creator for ActivityNote that delegates to its protected parcel constructor and allocates
 * typed arrays.
 */
package com.ixlezo.mobile.android.model.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityNoteCreator implements Parcelable.Creator<ActivityNote> {

    @Override
    public ActivityNote createFromParcel(Parcel source) {
        return new ActivityNote(source);
    }

    @Override
    public ActivityNote[] newArray(int size) {
        return new ActivityNote[size];
    }

}
