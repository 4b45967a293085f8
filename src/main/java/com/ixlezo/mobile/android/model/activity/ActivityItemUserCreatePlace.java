/*
 * Renders text for an activity where a user created a place. The feed text links only the creating
 * user, using an escaped user name. The hero card and quickview share one resource string.
 * Parceling goes through a JSON-based creator.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;

public class ActivityItemUserCreatePlace extends ActivityItem<ActivityObject.ActivityObjectPlace,ActivityObject.ActivityObjectVoid> {

    public static final Parcelable.Creator<ActivityItemUserCreatePlace> CREATOR = new ActivityItemUserCreatePlaceCreator();


    @Override
    public CharSequence getActivityString(Context context) {
        // Only the user link and escaped user name are passed in, so the place name does not
        // appear in this text.
        return Html.fromHtml(context.getString(R.string.activity_user_create_place, IntentUtils.getUserURI(context, mUser.getId()).toString(), encodeHtmlText(mUser.mUsername)));
    }

    @Override
    public CharSequence getHeroCardString(Context context) {
        return getQuickviewActivityString(context);
    }

    @Override
    public CharSequence getQuickviewActivityString(Context context) {
        // Parsed with Html.fromHtml even though there are no arguments, so any markup in the
        // resource is rendered.
        return Html.fromHtml(context.getString(R.string.activity_qv_create_place));
    }

    private static String encodeHtmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

}
