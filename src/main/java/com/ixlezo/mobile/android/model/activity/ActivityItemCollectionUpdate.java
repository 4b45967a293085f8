/*
 * Renders the feed text for a user updating a collection. The acting user's profile link and name
 * and the collection's link and name are put into a string resource, and the result is passed to
 * Html.fromHtml. The hero card reuses the inherited quick-view text. CREATOR rebuilds the item
 * from a single JSON string in a parcel.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.activity.ActivityObject.ActivityObjectCollection;
import com.ixlezo.mobile.android.model.activity.ActivityObject.ActivityObjectVoid;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.JSONUtils;

public class ActivityItemCollectionUpdate extends ActivityItem<ActivityObjectCollection, ActivityObjectVoid> {

    @Override
    public CharSequence getActivityString(final Context context) {
        // Names are HTML-escaped before substitution because the formatted text goes through
        // Html.fromHtml. A name containing "<" or "&" would otherwise be read as markup. The URIs
        // are inserted as they are.
        String userUri = IntentUtils.getUserURI(context, mUser.getId()).toString();
        String username = htmlEncode(mUser.mUsername);
        String collectionUri = ActivityItemUtils.getDirectObjectUri(context, this).toString();
        String collectionName = htmlEncode(getDirectObjectName());

        return Html.fromHtml(context.getString(R.string.activity_updated_collection, userUri, username, collectionUri, collectionName));
    }

    @Override
    public CharSequence getHeroCardString(final Context context) {
        return getQuickviewActivityString(context);
    }

    /**
     * Returns null for null input rather than calling TextUtils.htmlEncode. For example, "a<b"
     * becomes "a&lt;b".
     */
    private static String htmlEncode(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static final Creator<ActivityItemCollectionUpdate> CREATOR = new Creator<ActivityItemCollectionUpdate>() {
        @Override
        public ActivityItemCollectionUpdate createFromParcel(Parcel source) {
            // Expects the parcel to hold the whole item as one JSON string, which JSONUtils turns
            // back into this class.
            return JSONUtils.fromJson(source.readString(), ActivityItemCollectionUpdate.class);
        }

        @Override
        public ActivityItemCollectionUpdate[] newArray(int size) {
            return new ActivityItemCollectionUpdate[size];
        }
    };
}
