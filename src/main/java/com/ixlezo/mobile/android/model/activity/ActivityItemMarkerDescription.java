/*
 * Renders feed, hero-card and quickview text for a marker-description activity, where a user
 * describes a place with an optional note and photos, and the indirect object is a collection.
 * Each string is built from HTML-escaped user, place, note or map names inserted into resource
 * templates, then parsed with Html.fromHtml so the inserted URIs become links. A non-empty note
 * takes priority over photos and over the map link in every method. Parceling goes through the
 * JSON-based creator.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;

public class ActivityItemMarkerDescription extends ActivityItem<ActivityObject.ActivityObjectPlace,ActivityObject.ActivityObjectCollection> {

    public static final Parcelable.Creator<ActivityItemMarkerDescription> CREATOR = new ActivityItemMarkerDescriptionCreator();


    @Override
    public CharSequence getActivityString(Context context) {
        String userUri = IntentUtils.getUserURI(context, mUser.getId()).toString();
        String username = encodeHtmlText(mUser.mUsername);
        String placeUri = IntentUtils.getPlaceURI(context, getDirectObjectId()).toString();
        String placeName = encodeHtmlText(getDirectObjectName());
        boolean hasNote = !TextUtils.isEmpty(mNote);
        // A null image list is treated as having no photos.
        boolean hasPhotos = mImageUrls != null && mImageUrls.size() > 0;

        // Template choice: photos with no note gives activity_marker_photos; any non-empty note
        // gives activity_marker_note, even when photos exist; neither gives
        // activity_marker_no_note.
        return hasPhotos && !hasNote
                ? Html.fromHtml(context.getString(R.string.activity_marker_photos, userUri, username, placeUri, placeName))
                : hasNote
                    ? Html.fromHtml(context.getString(R.string.activity_marker_note, userUri, username, placeUri, placeName, encodeHtmlText(mNote)))
                    : Html.fromHtml(context.getString(R.string.activity_marker_no_note, userUri, username, placeUri, placeName));
    }

    @Override
    public CharSequence getHeroCardString(Context context) {
        String userUri = IntentUtils.getUserURI(context, mUser.getId()).toString();
        String username = encodeHtmlText(mUser.mUsername);
        // The hero card gets the place link from ActivityItemUtils.getDirectObjectUri, while the
        // feed text builds it with IntentUtils.getPlaceURI.
        String placeUri = ActivityItemUtils.getDirectObjectUri(context, this).toString();
        String placeName = encodeHtmlText(getDirectObjectName());
        return TextUtils.isEmpty(mNote)
                ? Html.fromHtml(context.getString(R.string.activity_hero_marker, userUri, username, placeUri, placeName))
                : Html.fromHtml(context.getString(R.string.activity_hero_marker_note, userUri, username, placeUri, placeName, encodeHtmlText(mNote)));
    }

    @Override
    public CharSequence getQuickviewActivityString(Context context) {
        // With no note, the text is the plain marker string if there is no indirect object id,
        // otherwise a linked map name. With a note, the raw note is returned unescaped and without
        // HTML parsing.
        return TextUtils.isEmpty(mNote)
                ? TextUtils.isEmpty(getIndirectObjectId()) ? context.getString(R.string.activity_qv_marker) : Html.fromHtml(context.getString(R.string.activity_qv_marker_map, ActivityItemUtils.getIndirectObjectUri(context, this).toString(), encodeHtmlText(getIndirectObjectName())))
                : mNote;
    }

    /**
     * Escapes HTML in names and notes; null stays null.
     */
    private static String encodeHtmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
