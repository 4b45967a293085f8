package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing of places, maps and the app as text, through the apps that can send text.
 */
public class ShareUtils {

    private static final int REQUEST_SHARE = 2360;

    private ShareUtils() {}

    /**
     * The web path of an object's page, to be put on the web site's host: /business/ID for a
     * place, the map deep link path for a map, /user/ID for a user (the web links
     * notifications.DeepLink reads). Null for other types.
     */
    public static String getShareUrl(Context context, String id, IxlezoObject.ObjectType type) {
        switch (type) {
            case PLACE:
                return "/business/" + id;
            case COLLECTION:
                return context.getString(R.string.endpoint_for_map_deep_link, id);
            case USER:
                return "/user/" + id;
            default:
                return null;
        }
    }

    /**
     * Lets the user pick an app to send the text with (a sheet when there are several).
     */
    public static void showShareSheet(Activity activity, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, 0);
        List<MediaUtils.LaunchableData> launchables = new ArrayList<>();
        for (ResolveInfo info : infos) {
            launchables.add(new MediaUtils.LaunchableData(info, intent, REQUEST_SHARE));
        }
        MediaUtils.handleLaunchables(activity, launchables);
    }

    /**
     * Shares a recommendation of the app.
     */
    public static void shareApp(Activity activity) {
        showShareSheet(activity, activity.getString(R.string.share_app_text), activity.getString(R.string.share_app_subject));
    }
}
