package com.ixlezo.mobile.android.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Observable;

/**
 * Base of the app's server objects: an observable, parcelable {@link IxlezoObject} that also carries
 * the server's creation and update dates.
 */
public abstract class IxlezoObservable extends Observable implements IxlezoObject, Parcelable {

    @SerializedName("created_at")
    private Date mCreatedAt;

    @SerializedName("updated_at")
    private Date mUpdatedAt;

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }
}
