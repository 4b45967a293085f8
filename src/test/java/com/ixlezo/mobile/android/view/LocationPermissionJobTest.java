/*
 * Tests the find-me button on the drop-pin map and on the main map under three conditions:
 * permission refused, permission granted with a location fix, and location services off. A
 * recorded permission request is answered by calling onRequestPermissionsResult on the activity
 * with its own code and permissions. refuse does this with a denial and then calls app.follow().
 * openMap, search and map come from SearchJobTest.
 */
package com.ixlezo.mobile.android.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.map;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.openMap;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location permission and services, asked for by a map's find-me button (the drop-pin map's and the main map's). */
@RunWith(RobolectricTestRunner.class)
public class LocationPermissionJobTest {

    @Test
    public void findMeAsksForLocationAndExplainsARefusal() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        openMap(app);
        search(app, "quarry pond");
        // Adding a place from the search results opens the drop-pin screen, whose find-me button
        // is under test.
        Activity drop = app.clickText("Add a place");

        app.click(R.id.find_me_button);
        PermissionsRequest asked = shadowOf(drop).getLastRequestedPermission();
        // The request code must be DropPinActivity's constant for the result to reach its handler.
        assertEquals(DropPinActivity.REQUEST_CODE_LOCATION_PERMISSION, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        refuse(app, drop, asked);
        // After a refusal, a dialog explains it, and its Settings choice sends the app-details
        // settings intent addressed by a package: uri.
        assertTrue(app.shown().contains(drop.getString(R.string.dialog_location_permission)));
        app.clickText(drop.getString(R.string.settings));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.outside.getAction());
        assertEquals("package:" + drop.getPackageName(), app.outside.getDataString());

        // In the second round the user refuses again and then chooses Back; a different request
        // object must then be recorded, which shows that Back asks for the permission again.
        app.click(R.id.find_me_button);
        refuse(app, drop, shadowOf(drop).getLastRequestedPermission());
        PermissionsRequest before = shadowOf(drop).getLastRequestedPermission();
        app.clickText(drop.getString(R.string.back));
        assertNotSame(before, shadowOf(drop).getLastRequestedPermission());
    }

    @Test
    public void mainMapsFindMeAsksForLocationThenCentresOnTheFix() {
        AppHarness app = new AppHarness();
        Activity main = openMap(app);
        app.click(R.id.find_me_button);
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // The permission is granted in the shadow application before the callback, so any check
        // the activity makes on receiving the result sees the permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fix is given as longitude then latitude; after follow, the next find-me tap must
        // centre the map on that longitude to within 1e-6.
        AppHarness.locate(-120.1047, 47.3175);
        app.follow();
        app.click(R.id.find_me_button);
        assertEquals(-120.1047, map(main).getCenter().longitude, 1e-6);
    }

    @Test
    public void withLocationServicesOffFindMeOffersTheirSettings() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) AppHarness.context().getSystemService(Context.LOCATION_SERVICE);
        // With permission already granted and both the GPS and network providers disabled, find-me
        // must show the location services dialog, whose OK sends the location source settings
        // intent.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openMap(app);
        search(app, "quarry pond");
        Activity drop = app.clickText("Add a place");

        app.click(R.id.find_me_button);
        assertTrue(app.shown().contains(drop.getString(R.string.location_services_dialog_title)));
        app.clickText(drop.getString(android.R.string.ok));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.outside.getAction());
    }

    private static void refuse(AppHarness app, Activity activity, PermissionsRequest request) {
        // Replays the recorded request code and permissions with PERMISSION_DENIED for the one
        // requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        app.follow();
    }
}
