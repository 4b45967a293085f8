/*
 * Walks the directions screen end to end from a place's map view. With a simulated GPS fix it
 * opens directions to p9, checks the per-mode tabs and route steps, and switches mode. It then
 * replaces the start with a search result, swaps the two ends, opens a step preview and picks the
 * destination on the map. Last, it checks that reopening directions keeps the mode used before.
 * Each step works on the DirectionsActivity state left by the step before it, so the steps must
 * keep this order. The helpers text and tab read a TextView by id and a tab title by index.
 */
package com.ixlezo.mobile.android.view.directions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.GeoLocation;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.request.GeoLocationRequest;
import com.ixlezo.mobile.android.model.request.PlaceRequest;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Get directions to a place, from a place's map: routes per mode, other ends, reverse, step preview. */
@RunWith(RobolectricTestRunner.class)
public class DirectionsJobTest {

    @Test
    public void directionsFromHereToAPlace() {
        AppHarness app = new AppHarness();
        final Application context = (Application) AppHarness.context();
        // The device has a fix at the bakery (p2).
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(-120.1031);
        here.setLatitude(47.3186);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The full Place for p9 is fetched from the server through app.ask and handed to the map
        // screen's intent.
        Place trailhead = app.ask(l -> PlaceRequest.newGetRequest(context, "p9", l, null));
        app.start(PlaceDetailMapActivity.getIntent(context, trailhead));

        DirectionsActivity directions = (DirectionsActivity) app.menu(0); // the toolbar's "navigate"
        assertEquals("My location", text(directions, R.id.directions_from_field));
        assertEquals("Ridge Loop Trailhead", text(directions, R.id.directions_to_field));
        // Driving is shown; the straight leg gives no transit line, so transit has no route.
        assertEquals(tab(directions, 0), text(directions, R.id.text_duration));
        // An em dash as a tab title marks a mode with no route.
        assertEquals("—", tab(directions, 1));
        assertTrue(AppHarness.texts(directions).contains("Arrive at your destination"));

        ((ViewGroup) ((TabLayout) directions.findViewById(R.id.tab_bar)).getChildAt(0)).getChildAt(2).performClick();
        app.follow();
        assertEquals(tab(directions, 2), text(directions, R.id.text_duration));
        // Different titles for tabs 0 and 2 make this step fail if the duration were left
        // unchanged after the mode switch.
        assertNotEquals(tab(directions, 0), tab(directions, 2));

        // Tapping the from field opens a place search, and the clicked result replaces My location
        // as the start.
        app.click(R.id.directions_from_entrypoint);
        app.type(R.id.main_search_edittext, "Mill Race");
        app.follow();
        app.clickText("Mill Race Coffee");
        assertEquals("Mill Race Coffee", text(directions, R.id.directions_from_field));

        // The swap exchanges both ends, so the trailhead becomes the start and the coffee place
        // becomes the destination.
        app.click(R.id.directions_swap_entries);
        assertEquals("Ridge Loop Trailhead", text(directions, R.id.directions_from_field));
        assertEquals("Mill Race Coffee", text(directions, R.id.directions_to_field));
        // Clicking a step by its instruction opens the route preview, which back closes before the
        // next step.
        app.clickText("Head southeast");
        assertTrue(AppHarness.texts(directions).containsAll(java.util.Arrays.asList("Route preview", "Head southeast")));
        app.pressBack();

        // The other end picked on the map is named by the address the server finds there.
        app.click(R.id.directions_to_entrypoint);
        app.click(R.id.choose_on_map);
        app.menu(R.id.action_save);
        // The point chosen on the map is read from the data fragment's store and geolocated on the
        // server, so the expected field text is whatever address the server returns.
        LonLat chosen = directions.mDataFragment.mStore.getTo().location;
        GeoLocation address = app.ask(l -> GeoLocationRequest.newGeolocateRequest(context, chosen, l, null));
        assertEquals(address.address, text(directions, R.id.directions_to_field));

        // Leaving and asking again opens on the mode used last.
        app.pressBack();
        // app.menu(0) reopens directions from the place map, and selected tab 2 shows that the
        // last mode carried over to the new activity.
        directions = (DirectionsActivity) app.menu(0);
        assertEquals(2, ((TabLayout) directions.findViewById(R.id.tab_bar)).getSelectedTabPosition());
        assertEquals(tab(directions, 2), text(directions, R.id.text_duration));
    }

    /**
     * Returns the current text of the TextView with this id; a view of another type throws
     * ClassCastException, and a missing view throws NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the title of the tab at this index; String.valueOf turns a null title into the text
     * null instead of throwing.
     */
    private static String tab(Activity activity, int index) {
        return String.valueOf(((TabLayout) activity.findViewById(R.id.tab_bar)).getTabAt(index).getText());
    }
}
