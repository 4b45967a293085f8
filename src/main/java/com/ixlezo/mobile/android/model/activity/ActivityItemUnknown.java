/*
 * Fallback activity item with no specific object types. Its hero card shows a single fixed
 * resource string, its other texts come from the superclass, and it parcels through a JSON-based
 * creator.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcelable;

import com.ixlezo.mobile.android.R;

public class ActivityItemUnknown extends ActivityItem<ActivityObject,ActivityObject> {

    public static final Parcelable.Creator<ActivityItemUnknown> CREATOR = new ActivityItemUnknownCreator();


    @Override
    public CharSequence getHeroCardString(Context context) {
        return context.getString(R.string.activity_unknown);
    }

}
