/*
 * Holds a third-party user's avatar URL and display name, which Gson fills from the JSON keys
 * "url" and "display_name". It can also build a sized avatar URL by adding width and height query
 * parameters to the stored URL.
 */
package com.ixlezo.mobile.android.thirdparty;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyUser {

    public static final String USER_AVATAR_URL = "url";
    public static final String USER_DISPLAY_NAME = "display_name";

    @SerializedName(value = ThirdPartyUser.USER_AVATAR_URL)
    String mUserAvatarUrl;

    @SerializedName(value = ThirdPartyUser.USER_DISPLAY_NAME)
    String mDisplayName;

    public String getUserAvatarUrl() {
        return mUserAvatarUrl;
    }

    public String getDisplayName() { return  mDisplayName; }

    /**
     * Returns null when no avatar URL is set. Otherwise it adds a width or height parameter only
     * when that value is positive, so 0 or a negative number leaves that parameter out. For
     * example, (40, 0) adds only width=40 to the stored URL.
     */
    public String getUserAvatarUrl(int width, int height) {
        String output = null;
        if (mUserAvatarUrl != null) {
            Uri baseUri = Uri.parse(mUserAvatarUrl);
            Uri.Builder builder = baseUri.buildUpon();
            if (width > 0) {
                builder.appendQueryParameter("width", Integer.toString(width));
            }
            if (height > 0) {
                builder.appendQueryParameter("height", Integer.toString(height));
            }
            Uri uri = builder.build();
            output = uri.toString();
        }
        return output;
    }

}
