/*
 * Registers two apps that answer a text share, shares a place and then a map, and checks that the
 * chooser lists both labels and that the chosen app's package receives the subject and text. The
 * shared place link is then launched back into the app to check that it opens the same place.
 */
package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a place or a map: the apps that send text are offered, the chosen one gets the link. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void sharesAPlaceAndAMapAsLinksThroughTheChosenApp() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        sendingApp("org.example.mail", "Mail");
        sendingApp("org.example.chat", "Chat");
        // The web host is taken from the harness server's URL for the app, so the expected links
        // follow whatever host that server uses.
        String web = "http://" + Uri.parse(AppHarness.server().urlFor("IXLEZO")).getHost();

        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p1"));
        app.menu(R.id.action_share);
        assertTrue(app.shown().containsAll(Arrays.asList("Chat", "Mail")));
        app.clickText("Chat");
        // The component of the intent that left the app names the package chosen in the chooser.
        assertEquals("org.example.chat", app.outside.getComponent().getPackageName());
        assertEquals("Mill Race Coffee on Ixlezo", app.outside.getStringExtra(Intent.EXTRA_SUBJECT));
        // The place link is built from its name, so "Mill Race Coffee" becomes mill-race-coffee;
        // the map link at the end adds its id after the name, as fernhaven-coffee-crawl-m1.
        String link = web + "/business/mill-race-coffee";
        assertEquals("Have a look at Mill Race Coffee: " + link, app.outside.getStringExtra(Intent.EXTRA_TEXT));
        // The link opens the place in the app.
        Activity opened = app.launch(Uri.parse(link));
        assertTrue(opened instanceof PlaceDetailActivity);
        assertTrue(AppHarness.texts(opened).contains("12 Mill St\nFernhaven, WA 98848"));

        app.start(IntentUtils.getCollectionIntent(AppHarness.context(), "m1"));
        app.menu(R.id.action_share);
        app.clickText("Mail");
        assertEquals("Have a look at my map Fernhaven Coffee Crawl: " + web + "/map/fernhaven-coffee-crawl-m1",
                app.outside.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Puts an app that sends text on the device. */
    private static void sendingApp(String packageName, String label) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".SendActivity";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        app.nonLocalizedLabel = label;
        // The ResolveInfo is returned for a send intent of type text/plain, the query made when
        // sharing text.
        shadowOf(AppHarness.context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }
}
