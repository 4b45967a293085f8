/*
 * Produces the text for one user following another. The feed line links both the follower, shown
 * by display name, and the followed user, shown by username. The hero card names only the
 * follower. Both profile links come from IntentUtils.getUserURI; the second is keyed by the direct
 * object's id. CREATOR restores an item from a JSON string in a parcel.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityObject.ActivityObjectUser;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ActivityItemFollow extends ActivityItem<ActivityObjectUser, ActivityObject> {
    public static final Type TYPE = new TypeToken<ActivityItemFollow>() {}.getType();

    @Override
    public CharSequence getActivityString(final Context context) {
        final Uri userUri = IntentUtils.getUserURI(context, mUser.getId());
        // The direct object is the followed user, so its id gives the second profile link.
        final Uri followUri = IntentUtils.getUserURI(context, getDirectObjectId());
        final String userUriString = userUri.toString();
        final String followUriString = followUri.toString();

        // The follower is shown through getName() while the followed user is shown through
        // mUsername. Both are escaped because the result goes through Html.fromHtml.
        return Html.fromHtml(context.getString(R.string.activity_followed_user, userUriString, htmlEncode(mUser.getName()), followUriString, htmlEncode(mDirectObject.mUsername)));
    }

    @Override
    public CharSequence getHeroCardString(final Context context) {
        // Only the acting user fills this resource, so the followed user does not appear on the
        // hero card.
        final User user = mUser;

        return Html.fromHtml(context.getString(
                R.string.quickview_someone_followed_someone,
                IntentUtils.getUserURI(context, user.getId()).toString(),
                htmlEncode(user.mUsername)));
    }

    private static String htmlEncode(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static final Creator<ActivityItemFollow> CREATOR = new Creator<ActivityItemFollow>() {
        @Override
        public ActivityItemFollow createFromParcel(Parcel source) {
            // The parcel is read as a single JSON string and deserialized into this class.
            return JSONUtils.fromJson(source.readString(), ActivityItemFollow.class);
        }

        @Override
        public ActivityItemFollow[] newArray(int size) {
            return new ActivityItemFollow[size];
        }
    };
}
