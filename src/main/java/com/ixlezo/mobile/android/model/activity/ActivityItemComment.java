/*
 * Builds the display text for a comment left on a place. The feed line picks one of three string
 * resources depending on whether the comment has a note and whether it has images. The quick-view
 * text makes the same split into a short label or the note itself. The hero card wraps the escaped
 * quick-view text with the commenter's profile link and name. TYPE gives the Gson type of this
 * class, and CREATOR restores an item from a JSON string held in a parcel.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.activity.ActivityObject.ActivityObjectPlace;
import com.ixlezo.mobile.android.model.activity.ActivityObject.ActivityObjectVoid;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ActivityItemComment extends ActivityItem<ActivityObjectPlace, ActivityObjectVoid> {
    /**
     * Gson type token for this class, for callers that deserialize by Type rather than by Class.
     */
    public static Type TYPE = new TypeToken<ActivityItemComment>() {}.getType();

    @Override
    public CharSequence getActivityString(final Context context) {
        final String userUri = IntentUtils.getUserURI(context, mUser.getId()).toString();
        final String username = htmlEncode(mUser.mUsername);
        final Uri placeUri = ActivityItemUtils.getDirectObjectUri(context, this);
        // A null place URI becomes an empty string, so the link argument of every resource is
        // still a string.
        final String placeUriString = placeUri == null ? "" : placeUri.toString();
        final String placeName = htmlEncode(getDirectObjectName());
        // The note decides the branch below: any non-empty note wins over photos. For example, two
        // image URLs with the note "Great view" select activity_commented_place with the escaped
        // note. Two image URLs with an empty note select activity_commented_photos.
        final boolean hasNote = !TextUtils.isEmpty(mNote);

        if (mImageUrls != null && mImageUrls.size() > 0 && !hasNote) {
            // Comment consists of one or more photos
            return Html.fromHtml(context.getString(R.string.activity_commented_photos, userUri, username, placeUriString, placeName));
        } else if (hasNote) {
            // Comment contains at least one photo & a note (or just a note)
            return Html.fromHtml(context.getString(R.string.activity_commented_place, userUri, username, placeUriString, placeName, htmlEncode(mNote)));
        } else {
            // Comment has neither a photo nor note
            return Html.fromHtml(context.getString(R.string.activity_commented_place_no_note, userUri, username, placeUriString, placeName));
        }
    }

    @Override
    public CharSequence getHeroCardString(final Context context) {
        // The quick-view text is turned into a plain string and escaped again before substitution.
        // Any styling from the note branch is therefore dropped, and its characters show as text
        // rather than markup.
        return Html.fromHtml(context.getString(R.string.activity_added_something,
                IntentUtils.getUserURI(context, mUser.getId()).toString(),
                htmlEncode(mUser.mUsername),
                htmlEncode(getQuickviewActivityString(context).toString())
        ));
    }

    private static String htmlEncode(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    @Override
    public CharSequence getQuickviewActivityString(Context context) {
        // Uses the same order as getActivityString. The photo label appears only when there are
        // images and no note, the note appears whenever it is non-empty, and otherwise the generic
        // comment label is used.
        if (getImageCount() > 0 && TextUtils.isEmpty(mNote)) {
            return context.getString(R.string.activity_added_photo);
        } else if (!TextUtils.isEmpty(mNote)) {
            // The note is escaped first, so Html.fromHtml shows any tags typed by the user as
            // literal text.
            return Html.fromHtml(htmlEncode(mNote));
        } else {
            return context.getString(R.string.activity_added_comment);
        }
    }

    public static final Creator<ActivityItemComment> CREATOR = new Creator<ActivityItemComment>() {
        @Override
        public ActivityItemComment createFromParcel(Parcel source) {
            // Same convention as the other activity items: one JSON string per parcelled item.
            return JSONUtils.fromJson(source.readString(), ActivityItemComment.class);
        }

        @Override
        public ActivityItemComment[] newArray(int size) {
            return new ActivityItemComment[size];
        }
    };
}
