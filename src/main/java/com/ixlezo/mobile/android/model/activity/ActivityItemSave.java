/*
 * Renders feed text for a "save" activity, where a user saves something and the direct object is
 * expected to be a collection. When the direct object type is COLLECTION, it fills a template with
 * the HTML-escaped user name and map name plus links from IntentUtils. Otherwise it defers to the
 * superclass. The hero card reuses the inherited quickview text. Gson and parcel support come from
 * the package-private TypeToken and creator.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;

import java.lang.reflect.Type;

public class ActivityItemSave extends ActivityItem<ActivityObject.ActivityObjectCollection,ActivityObject.ActivityObjectVoid> {

    public static final Type TYPE = new com.ixlezo.mobile.android.model.activity.ActivityItemSaveTypeToken().getType();
    public static final Parcelable.Creator<ActivityItemSave> CREATOR = new ActivityItemSaveCreator();


    @Override
    public CharSequence getActivityString(Context context) {
        String userUri = IntentUtils.getUserURI(context, mUser.getId()).toString();
        String username = encodeHtmlText(mUser.mUsername);
        // Only collection saves get the map template, for example a saved map named "A&B" is
        // inserted as "A&amp;B".
        if (getDirectObjectType() == IxlezoObject.ObjectType.COLLECTION) {
            String mapUri = IntentUtils.getCollectionURI(context, getDirectObjectId()).toString();
            return Html.fromHtml(context.getString(R.string.activity_save_map, userUri, username, mapUri, encodeHtmlText(getDirectObjectName())));
        } else {
            return super.getActivityString(context);
        }
    }

    @Override
    public CharSequence getHeroCardString(Context context) {
        // The hero card shows the same text as the quickview string, which this class inherits
        // unchanged.
        return getQuickviewActivityString(context);
    }

    /**
     * HTML-escapes user text before templating; null stays null.
     */
    private static String encodeHtmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
