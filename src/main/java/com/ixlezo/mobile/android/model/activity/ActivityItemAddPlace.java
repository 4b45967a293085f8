/*
 * Builds the text for a place added to a collection; the direct object is the collection and the
 * indirect object is the place. getActivityString makes an HTML sentence that links the user, the
 * collection and the place, and picks the string resource that includes the note when there is
 * one. The quick-view text shows the note itself, or else a link to the collection.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.JSONUtils;

/** Marker added to collection.
 */
public class ActivityItemAddPlace extends ActivityItem<ActivityObject.ActivityObjectCollection, ActivityObject.ActivityObjectPlace> {

    @Override
    public CharSequence getActivityString(Context context) {
        // mUser must be non-null. The three URI and name pairs fill the format arguments in this
        // order: user, direct object, indirect object.
        final String uri1 = IntentUtils.getUserURI(context, mUser.getId()).toString();
        final String name1 = mUser.getName();
        final String uri2 = ActivityItemUtils.getDirectObjectUri(context, this).toString();
        final String name2 = getDirectObjectName();
        final String uri3 = ActivityItemUtils.getIndirectObjectUri(context, this).toString();
        final String name3 = getIndirectObjectName();
        // The note is HTML-encoded because the formatted string is parsed by Html.fromHtml, which
        // would otherwise render any markup in the note.
        return TextUtils.isEmpty(mNote)
                ? Html.fromHtml(context.getString(R.string.activity_collection_add_place_no_tip, uri1, name1, uri2, name2, uri3, name3))
                : Html.fromHtml(context.getString(R.string.activity_collection_add_place, uri1, name1, uri2, name2, uri3, name3, TextUtils.htmlEncode(mNote)));
    }
    
    @Override
    public CharSequence getQuickviewActivityString(Context context) {
        // Three cases. A note is returned as it is. With no note and no collection name, a fixed
        // string is used. Otherwise the collection name becomes a link.
        return TextUtils.isEmpty(mNote)
                ? TextUtils.isEmpty(getDirectObjectName())
                        ? context.getString(R.string.activity_qv_collection_add_place_no_collection)
                        : Html.fromHtml(context.getString(R.string.activity_qv_collection_add_place, ActivityItemUtils.getDirectObjectUri(context, this).toString(), getDirectObjectName()))
                : mNote;
    }
    
    public static final Parcelable.Creator<ActivityItemAddPlace> CREATOR = new Parcelable.Creator<ActivityItemAddPlace>() {
        @Override
        public ActivityItemAddPlace createFromParcel(Parcel in) {
            // Reads the JSON string written by the base writeToParcel into this class.
            return JSONUtils.fromJson(in.readString(), ActivityItemAddPlace.class);
        }

        @Override
        public ActivityItemAddPlace[] newArray(int size) {
            return new ActivityItemAddPlace[size];
        }
    };
}
