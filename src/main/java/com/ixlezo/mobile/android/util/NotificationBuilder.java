/*
 * Turns a push payload Bundle into a system notification whose tap opens LaunchActivity,
 * optionally with a deep-link URI. presentNotification(Context, Bundle) fills defaults and builds
 * the URI, buildNotification assembles the Notification, and presentNotification(Context, String,
 * String, Uri) posts it. Every post uses the same ID, so a new notification replaces the one on
 * screen. The mock methods feed fixed bundles through the same path to exercise each deep-link
 * kind.
 */
package com.ixlezo.mobile.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.housekeeping.LaunchActivity;

public class NotificationBuilder
{
    /**
     * LED color in ARGB form, flashed on and off for the two durations below, in milliseconds.
     */
    private static final int LIGHT_COLOR = 0xff0000ff;
    private static final int LIGHT_ON_MS = 1500;
    private static final int LIGHT_OFF_MS = 2000;
    /**
     * Vibration pattern: no initial delay, then vibrate for 100 ms.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{0, 100};
    /**
     * Fixed ID for every notification, so posting again replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * Fallback key for the message text when KEY_MESSAGE is absent.
     */
    private static final String KEY_MP_MESSAGE = "mp_message";
    public static final String KEY_RESOURCE = "resource";
    /**
     * KEY_RESOURCE and KEY_RESOURCE_ID together form the deep link, and both are needed for one to
     * be built.
     */
    public static final String KEY_RESOURCE_ID = "resource_id";

    /**
     * Posts a sample notification that deep-links to a user; the other mock methods do the same
     * for place, map, stream and comment resources.
     */
    public static void mockUserNotification(Context context)
    {
        Bundle mockBundle = new Bundle();
        mockBundle.putString(KEY_TITLE, "Mock User Notification");
        mockBundle.putString(KEY_MESSAGE, "Tap for user deep link");
        mockBundle.putString(KEY_RESOURCE, "user");
        mockBundle.putString(KEY_RESOURCE_ID, "9ef70500-ab61-4b2c-934a-ebc8f3c4709b");
        presentNotification(context, mockBundle);
    }

    public static void mockPlaceNotification(Context context)
    {
        Bundle mockBundle = new Bundle();
        mockBundle.putString(KEY_TITLE, "Mock Place Notification");
        mockBundle.putString(KEY_MESSAGE, "Tap for place deep link");
        mockBundle.putString(KEY_RESOURCE, "business");
        mockBundle.putString(KEY_RESOURCE_ID, "70fb66c8-0cf8-4866-b27b-7c1628cc530f");
        presentNotification(context, mockBundle);
    }

    public static void mockMapNotification(Context context)
    {
        Bundle mockBundle = new Bundle();
        mockBundle.putString(KEY_TITLE, "Mock Map Notification");
        mockBundle.putString(KEY_MESSAGE, "Tap for map deep link");
        mockBundle.putString(KEY_RESOURCE, "map");
        mockBundle.putString(KEY_RESOURCE_ID, "efbd29f3-2e49-4c8a-a643-b531896d2eb4");
        presentNotification(context, mockBundle);
    }

    public static void mockStreamNotification(Context context)
    {
        Bundle mockBundle = new Bundle();
        mockBundle.putString(KEY_TITLE, "Mock Stream Notification");
        mockBundle.putString(KEY_MESSAGE, "Tap for stream deep link");
        mockBundle.putString(KEY_RESOURCE, "activity");
        mockBundle.putString(KEY_RESOURCE_ID, "unused");
        presentNotification(context, mockBundle);
    }

    public static void mockCommentNotification(Context context)
    {
        Bundle mockBundle = new Bundle();
        mockBundle.putString(KEY_TITLE, "Mock Comment Notification");
        mockBundle.putString(KEY_MESSAGE, "Tap for comment deep link");
        mockBundle.putString(KEY_RESOURCE, "stream-details");
        mockBundle.putString(KEY_RESOURCE_ID, "3947446a-0391-4c34-a17f-796fdbfc7cfd");
        presentNotification(context, mockBundle);
    }

    public static void presentNotification(Context context, Bundle data)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = data.getString(KEY_TITLE);
        if (title == null)
        {
            title = "Ixlezo";
        }
        String message = data.getString(KEY_MESSAGE);
        if (message == null)
        {
            message = data.getString(KEY_MP_MESSAGE);
            if (message == null)
            {
                Log.i("Ixlezo", "Received push notification, but was missing title / message.");
                return;
            }
        }

        String resource = data.getString(KEY_RESOURCE);
        String resource_id = data.getString(KEY_RESOURCE_ID);
        Uri uri = null;
        if (resource != null && resource_id != null)
        {
            uri = Uri.parse("ixlezo://" + resource + "/" + resource_id);
        }
        presentNotification(context, title, message, uri);
    }

    /**
     * The tap target is LaunchActivity, with ACTION_VIEW and the URI when one is given. Both
     * PendingIntents use request code 0 and no flags. PendingIntent matching compares action, data
     * and component, so a different URI gets a separate PendingIntent.
     */
    public static Notification buildNotification(Context context, String title, String message, Uri uri)
    {
        PendingIntent pendingIntent;
        if (uri == null)
        {
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, LaunchActivity.class), 0);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri, context, LaunchActivity.class), 0);
        }

        // BigTextStyle shows the full message when expanded while the content text is the
        // collapsed line. Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, R.color.color_primary))
                .setTicker(title + ": " + message)
                .setContentIntent(pendingIntent)
                .setVibrate(VIBRATE_PATTERN)
                .setLights(LIGHT_COLOR, LIGHT_ON_MS, LIGHT_OFF_MS)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true).build();
    }

    public static void presentNotification(Context context, String title, String message, Uri uri)
    {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, buildNotification(context, title, message, uri));
    }
}
