/*
 * Opens a place's detail screen, both from an intent and through an app link. It checks the
 * screen's text, the map screen it opens, the dial intent its phone row sends out, and the
 * further-information screen. Texts are compared with containsAll, so their order and any extra
 * text on screen don't matter.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** View a place's details: what it is, the maps and tips on it, places like it; see it on the map, dial it, read more. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for the whole list
public class PlaceDetailJobTest {

    @Test
    public void showsThePlaceWithItsMapsTipsAndRelatedPlaces() {
        AppHarness app = new AppHarness();
        // The place is opened by its id straight from an intent, without going through the map
        // first.
        Activity place = app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p1"));
        assertTrue(AppHarness.texts(place).containsAll(Arrays.asList("Mill Race Coffee", "Coffee Shop · $",
                "12 Mill St\nFernhaven, WA 98848", "+1 509-555-0101", "Fernhaven Coffee Crawl",
                "Busy at 8, calm by 10. Good wifi.", "2 likes", "The Grain Loft Bakery")));

        Activity map = app.click(R.id.place_address);
        assertTrue(map instanceof PlaceDetailMapActivity);
        LonLat center = ((MapViewContainer) map.findViewById(R.id.mapcontainer)).getMapView().getCenter();
        // The map screen centres on the place itself. The 1e-6 degree tolerance allows only for
        // floating-point rounding.
        assertEquals(-120.1042, center.longitude, 1e-6);
        assertEquals(47.3181, center.latitude, 1e-6);
        app.pressBack();

        app.click(R.id.place_phone);
        // Dialing leaves the app, so the test reads the intent from outside instead of a started
        // activity. The number is the URI's scheme-specific part.
        assertEquals(Intent.ACTION_DIAL, app.outside.getAction());
        assertEquals("+1 509-555-0101", app.outside.getData().getSchemeSpecificPart());

        Activity more = app.click(R.id.more_information);
        assertTrue(more instanceof PlaceInformationActivity);
        assertTrue(AppHarness.texts(more).containsAll(Arrays.asList("Mill Race Coffee", "https://millrace.example",
                "Monday - Friday", "6:30 AM - 6:00 PM")));
    }

    @Test
    public void aPlaceOpenOnlyOnSaturdayListsItsHours() {
        AppHarness app = new AppHarness();
        // An app link carrying the place's id opens it directly, here for a place whose hours
        // cover a single weekday.
        app.launch(Uri.parse("ixlezo://business/p11"));
        List<String> shown = AppHarness.texts(app.click(R.id.more_information));
        // The list is passed as the message, so a failure prints everything the screen showed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Saturday Growers Market", "Saturday",
                "8:00 AM - 1:00 PM")));
    }
}
