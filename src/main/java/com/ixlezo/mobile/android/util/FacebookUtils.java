package com.ixlezo.mobile.android.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FacebookUtils {

    /**
     * What the app reads of a Facebook account: the profile, the e-mail and the friends who also
     * use the app.
     */
    public static final List<String> FACEBOOK_READ_PERMISSIONS =
            Collections.unmodifiableList(Arrays.asList("public_profile", "email", "user_friends"));

    /**
     * The profile fields asked for the signed-in user.
     */
    private static final String USER_FIELDS = "id,name,email,first_name,last_name";

    private static final String AVATAR_URL_FORMAT = "https://graph.facebook.com/%s/picture";
    private static final String QUERY_PARAMETER_WIDTH = "width";
    private static final String QUERY_PARAMETER_HEIGHT = "height";
    private static final String QUERY_PARAMETER_TYPE = "type";

    private FacebookUtils() {}

    /**
     * Asks Facebook for the signed-in user's profile (USER_FIELDS) with the current access token;
     * the callback gets it on the main thread.
     */
    public static void executeGetUserRequest(GraphRequest.GraphJSONObjectCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);
        Bundle parameters = new Bundle();
        parameters.putString("fields", USER_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Rebuilds a Facebook avatar URL without any width and height, then adds the new ones that
     * are positive. For example, "p?width=50&a=1" with 200x100 gives "p?a=1&width=200&height=100".
     */
    public static String getAvatarUrl(String url, int width, int height) {
        String result = null;

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon().clearQuery();
            Set<String> queryParams = uri.getQueryParameterNames();
            for (String param : queryParams) {
                if (!TextUtils.equals(param, QUERY_PARAMETER_WIDTH) && !TextUtils.equals(param, QUERY_PARAMETER_HEIGHT)) {
                    builder.appendQueryParameter(param, uri.getQueryParameter(param));
                }
            }
            if (width > 0) {
                builder.appendQueryParameter(QUERY_PARAMETER_WIDTH, String.valueOf(width));
            }
            if (height > 0) {
                builder.appendQueryParameter(QUERY_PARAMETER_HEIGHT, String.valueOf(height));
            }
            result = builder.toString();
        } catch (NullPointerException e) { }

        return result;
    }

    /**
     * The picture URL of a Facebook user, at the given size (sizes that are not positive are left
     * to Facebook). With square, the small square picture is asked for.
     */
    public static String getAvatarUrlForUserId(String facebookUserId, int width, int height, boolean square) {
        String url = getAvatarUrl(String.format(AVATAR_URL_FORMAT, facebookUserId), width, height);
        if (square && url != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter(QUERY_PARAMETER_TYPE, "square").toString();
        }
        return url;
    }
}
