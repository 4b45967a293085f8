package com.ixlezo.mobile.android.notifications;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixlezo.mobile.android.util.AppResumedFlag;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.NotificationBuilder;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;
import java.util.Date;

public class GcmIntentService extends GcmListenerService {
    public static final String KEY_RESOURCE = "resource";
    public static final String KEY_RESOURCE_ID = "resource_id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    /**
     * Minimum gap between shown notifications. The last-shown time is static, so the gap applies
     * across messages for the life of the process.
     */
    private static final long NOTIFICATION_MIN_INTERVAL_MILLIS = 15000;
    /**
     * Starts at zero, so the first message after the process starts passes the interval check.
     */
    private static long sLastNotification = 0;
    private static final String KEY_MP_MESSAGE = "mp_message";

    public GcmIntentService() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // Do not process if message was empty
        if (data == null || data.isEmpty()) { return; }

        // Do not process if interval from last message is too short
        if (isTooSoon()) {
            return;
        }

        // Do not process if they are in the app
        if (AppResumedFlag.isAppResumed()) {
            // A message dropped here does not restart the 15-second window.
            return;
        }

        sendNotification(data);
    }

    private boolean isTooSoon() {
        Date date = Calendar.getInstance().getTime();
        long timeInMillis = date.getTime();

        return timeInMillis - sLastNotification < NOTIFICATION_MIN_INTERVAL_MILLIS;
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void sendNotification(Bundle data) {
        // Falls back to a fixed title. The body may come under either message key, and a message
        // with neither is dropped.
        final String title = data.getString(KEY_TITLE) != null ? data.getString(KEY_TITLE) : "Ixlezo";
        String message = data.getString(KEY_MESSAGE);
        if (message == null) {
            message = data.getString(KEY_MP_MESSAGE);
            if (message == null) {
                // Log and exit
                Log.i("Ixlezo", "Received push notification, but was missing title / message.");
                return;
            }
        }

        // Extract deep link
        Uri deepLinkUri = null;
        final String resource = data.getString(KEY_RESOURCE);
        final String resourceId = data.getString(KEY_RESOURCE_ID);
        if (resource != null && resourceId != null) {
            deepLinkUri = Uri.parse("ixlezo://" + resource + '/' + resourceId);
        }

        // Update last valid send time
        // Only messages that are shown move the timestamp, so a steady stream yields at most one
        // notification per 15 seconds.
        sLastNotification = Calendar.getInstance().getTime().getTime();

        // Show notification
        LogEx.d("Showing notification with message: " + message);
        NotificationBuilder.presentNotification(this, title, message, deepLinkUri);
    }
}
