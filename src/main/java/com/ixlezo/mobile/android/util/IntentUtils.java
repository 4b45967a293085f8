package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.model.ThirdPartyUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.view.CollectionActivity;
import com.ixlezo.mobile.android.view.UsersListActivity;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;
import com.ixlezo.mobile.android.view.detail.UserDetailActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import java.util.ArrayList;

/**
 * Intents for the detail screens and the app's "ixlezo://" links to them. The links have the
 * forms that notifications.DeepLink reads: ixlezo://user/ID, ixlezo://map/ID, ixlezo://business/ID,
 * ixlezo://stream-details/ID and ixlezo://location?lon=..&lat=..&zoom=..
 */
public class IntentUtils {

    /**
     * Local broadcast sent when a new config has been loaded; the config is in EXTRA_CONFIG.
     */
    public static final String ACTION_CONFIG_LOADED = String.format("ixlezo.%s.%s", "intent.action", "CONFIG_LOADED");

    public static final String EXTRA_CONFIG = "extra_config";
    public static final String EXTRA_THIRD_PARTY_USER = "extra_thirdPartyUser";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_USER_LIST = "extra_userList";

    private static final String SCHEME = "ixlezo";
    private static final String HOST_USER = "user";
    private static final String HOST_COLLECTION = "map";
    private static final String HOST_PLACE = "business";
    private static final String HOST_COMMENT = "stream-details";
    private static final String HOST_LOCATION = "location";

    private IntentUtils() {}

    /**
     * ixlezo://HOST/ID, or null for a null id.
     */
    private static Uri getObjectURI(String host, String id) {
        if (id == null) {
            return null;
        }
        return new Uri.Builder().scheme(SCHEME).authority(host).appendPath(id).build();
    }

    public static Uri getUserURI(Context context, String userId) {
        return getObjectURI(HOST_USER, userId);
    }

    public static Uri getCollectionURI(Context context, String collectionId) {
        return getObjectURI(HOST_COLLECTION, collectionId);
    }

    public static Uri getPlaceURI(Context context, String placeId) {
        return getObjectURI(HOST_PLACE, placeId);
    }

    /**
     * Link to a list of users; its path (after the leading "/") is R.string.default_path_users,
     * which is how the screens showing such a link recognise it.
     */
    public static Uri getUserListURI(Context context) {
        return getObjectURI(HOST_USER, context.getString(R.string.default_path_users));
    }

    public static Intent getUserIntent(Context context, String userId) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(UserDetailActivity.EXTRA_USER_ID, userId);
        return intent;
    }

    /**
     * @param tab the profile tab to show first
     */
    public static Intent getUserIntent(Context context, String userId, int tab) {
        Intent intent = getUserIntent(context, userId);
        intent.putExtra(UserDetailActivity.ARG_SHOW_TAB, tab);
        return intent;
    }

    public static Intent getUserListIntent(Context context, ArrayList<User> users, String title) {
        return UsersListActivity.getIntent(context, title, users);
    }

    public static Intent getCollectionIntent(Context context, String collectionId) {
        Intent intent = new Intent(context, CollectionActivity.class);
        intent.setData(getCollectionURI(context, collectionId));
        return intent;
    }

    /**
     * @param goToComments whether the collection opens on its comments
     */
    public static Intent getCollectionIntent(Context context, String collectionId, boolean goToComments) {
        Intent intent = getCollectionIntent(context, collectionId);
        intent.putExtra(CollectionActivity.ARG_GO_TO_COMMENTS, goToComments);
        return intent;
    }

    public static Intent getPlaceIntent(Context context, String placeId) {
        Intent intent = new Intent(context, PlaceDetailActivity.class);
        intent.setData(getPlaceURI(context, placeId));
        return intent;
    }

    public static Intent getCommentIntent(Context context, String commentId) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.setData(getObjectURI(HOST_COMMENT, commentId));
        return intent;
    }

    /**
     * A view intent for the ixlezo://location link, which the main screen opens as a map position.
     */
    public static Intent getLocationIntent(LonLat center, float zoom) {
        Uri uri = new Uri.Builder().scheme(SCHEME).authority(HOST_LOCATION)
                .appendQueryParameter("lon", String.valueOf(center.longitude))
                .appendQueryParameter("lat", String.valueOf(center.latitude))
                .appendQueryParameter("zoom", String.valueOf(zoom))
                .build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static ThirdPartyUser getThirdPartyUser(Intent intent) {
        return intent.getParcelableExtra(EXTRA_THIRD_PARTY_USER);
    }

    /**
     * The ACTION_CONFIG_LOADED broadcast for a loaded config.
     */
    public static Intent getConfigLoadedIntent(Config config) {
        Intent intent = new Intent(ACTION_CONFIG_LOADED);
        intent.putExtra(EXTRA_CONFIG, new Gson().toJson(config));
        return intent;
    }

    /**
     * The config an ACTION_CONFIG_LOADED broadcast carries, or null when it carries none.
     */
    public static Config getConfig(Intent intent) {
        Config config = null;
        String json = intent.getStringExtra(EXTRA_CONFIG);
        if (json != null) {
            try {
                config = new Gson().fromJson(json, Config.class);
            } catch (JsonParseException e) {
                LogEx.e("Config broadcast can't be read", e);
            }
        }
        return config;
    }
}
