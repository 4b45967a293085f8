/*
 * Feeds a message intent to GcmIntentService as a GCM delivery would, reads the posted
 * notification from the shadow NotificationManager, then starts the intent saved in its
 * PendingIntent. The second test launches the app with an activity link and checks which tab the
 * stream opens on.
 */
package com.ixlezo.mobile.android.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.StreamActivity;
import com.ixlezo.mobile.android.view.detail.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push notification and the link it opens; links to the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    @Test
    public void pushIsShownAndOpensItsLink() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        // The resource and resource id name what the notification opens, here user u2, whose
        // detail screen should appear.
        Intent message = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra(GcmListenerService.EXTRA_FROM, "sender")
                .putExtra(GcmIntentService.KEY_TITLE, "New follower")
                .putExtra(GcmIntentService.KEY_MESSAGE, "ben started following you")
                .putExtra(GcmIntentService.KEY_RESOURCE, "user")
                .putExtra(GcmIntentService.KEY_RESOURCE_ID, "u2");
        // create followed by startCommand runs the service for one delivered message, with flags 0
        // and start id 1.
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) AppHarness.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for one message.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New follower", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ben started following you", notification.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent returns the intent wrapped in the content PendingIntent, so a tap is
        // mimicked by starting that intent directly.
        Activity opened = app.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(opened instanceof UserDetailActivity);
        assertTrue(AppHarness.texts(opened).contains("Ben Okafor"));
    }

    @Test
    public void activityLinkOpensTheNews() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        Activity opened = app.launch(Uri.parse("ixlezo://activity/news"));

        assertTrue(opened instanceof StreamActivity);
        // The test expects the news path of the link to select NEWS_TAB in the pager.
        assertEquals(StreamActivity.NEWS_TAB, ((ViewPager) opened.findViewById(R.id.tab_content)).getCurrentItem());
    }
}
