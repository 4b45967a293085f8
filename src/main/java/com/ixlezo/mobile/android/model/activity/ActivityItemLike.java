/*
 * Builds the styled feed text for a "like" activity, picking a string resource by what was liked.
 * A liked place gets a single template. A liked activity gets one of four templates, chosen by
 * whether this item has image URLs and a non-empty note. User names, place names and notes are
 * HTML-escaped before they go into the templates, and the result is parsed with Html.fromHtml so
 * the user and place URIs from IntentUtils become links. Any other direct object type falls back
 * to the superclass text.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;

import java.lang.reflect.Type;

public class ActivityItemLike extends ActivityItem<ActivityObject, ActivityObject.ActivityObjectVoid> {

    /**
     * Reflective Type for this class, taken from a TypeToken subclass, for callers that hand a
     * Type to Gson.
     */
    public static final Type TYPE = new com.ixlezo.mobile.android.model.activity.ActivityItemLikeTypeToken().getType();
    /**
     * Parcelable entry point; it rebuilds instances from a JSON string stored in the parcel.
     */
    public static final Parcelable.Creator<ActivityItemLike> CREATOR = new com.ixlezo.mobile.android.model.activity.ActivityItemLikeCreator();


    @Override
    public CharSequence getActivityString(final Context context) {
        final String userUri = IntentUtils.getUserURI(context, mUser.getId()).toString();
        String username = encodeHtmlText(mUser.mUsername);
        if (getDirectObjectType() == IxlezoObject.ObjectType.PLACE) {
            return Html.fromHtml(context.getString(R.string.activity_like_place, userUri, username));
        } else if (getDirectObjectType() == IxlezoObject.ObjectType.ACTIVITY) {
            // The cast requires that an ACTIVITY direct object was deserialized as
            // ActivityObjectActivity, otherwise it throws ClassCastException.
            ActivityObject.ActivityObjectActivity activityObject = (ActivityObject.ActivityObjectActivity) mDirectObject;
            User indirectUser = activityObject.mActivityItem.mUser;
            final String indirectUserUri = IntentUtils.getUserURI(context, indirectUser.getId()).toString();
            String indirectUserName = encodeHtmlText(indirectUser.mUsername);
            // The place link and name come from the liked activity's own direct object, not from
            // this item.
            String placeUri = IntentUtils.getPlaceURI(context, activityObject.mActivityItem.getDirectObjectId()).toString();
            String placeName = encodeHtmlText(activityObject.mActivityItem.getDirectObjectName());
            // A null or empty note counts as absent, so the note argument stays null only on
            // branches whose template takes no note.
            boolean hasNote = !TextUtils.isEmpty(mNote);

            String note = hasNote ? encodeHtmlText(mNote) : null;
            // Photos are judged from this item's image URLs, for example one URL plus the note
            // "nice" selects activity_like_photos_note.
            if (mImageUrls.size() > 0) {
                return hasNote
                        ? Html.fromHtml(context.getString(R.string.activity_like_photos_note, userUri, username, indirectUserUri, indirectUserName, placeUri, placeName, note))
                        : Html.fromHtml(context.getString(R.string.activity_like_photos, userUri, username, indirectUserUri, indirectUserName, placeUri, placeName));
            } else {
                return hasNote
                        ? Html.fromHtml(context.getString(R.string.activity_like_tip_note, userUri, username, indirectUserUri, indirectUserName, placeUri, placeName, note))
                        : Html.fromHtml(context.getString(R.string.activity_like_tip, userUri, username, indirectUserUri, indirectUserName, placeUri, placeName));
            }
        }

        return super.getActivityString(context);
    }

    @Override
    public CharSequence getHeroCardString(Context context) {
        // The hero card names the liker, except when an activity was liked, where it names that
        // activity's author instead.
        User user = mUser;
        if (getDirectObjectType() == IxlezoObject.ObjectType.ACTIVITY) {
            ActivityObject.ActivityObjectActivity activityObject = (ActivityObject.ActivityObjectActivity) mDirectObject;
            user = activityObject.mActivityItem.mUser;
        }
        return Html.fromHtml(context.getString(R.string.activity_hero_like, IntentUtils.getUserURI(context, user.getId()).toString(), encodeHtmlText(user.mUsername)));
    }

    @Override
    public CharSequence getQuickviewActivityString(final Context context) {
        // Plain resource text with no HTML parsing.
        return context.getString(R.string.activity_qv_like);
    }

    /**
     * Escapes HTML special characters so user text cannot inject markup into the templates; null
     * passes through as null.
     */
    private static String encodeHtmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
