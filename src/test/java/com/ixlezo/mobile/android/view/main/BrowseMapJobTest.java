/*
 * Drives the main map through AppHarness and the map, openMap and searchedFor helpers from
 * SearchJobTest. A first launch steps through the what's-new pages, then find-me cycles the
 * tracking modes around a simulated fix and the compass turns the map north. A location link
 * centers the map on a packaged city and enables its download. A signed-in search shows friends'
 * activity at a touched place. A link far from any packaged city leaves download disabled.
 */
package com.ixlezo.mobile.android.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.offline.OfflinePackageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.map;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.openMap;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.searchedFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browse the map: what's new, find me and the compass, a location link, the city banner, the download button,
 * what the user and friends did at the places shown (the personalization layer).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseMapJobTest {

    @Test
    public void firstMapShowsWhatsNewThenFindsTheUser() {
        AppHarness app = new AppHarness();
        // The permission and an enabled GPS provider are set before launch so that find-me has a
        // location source.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) AppHarness.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.launch(null);
        Activity main = app.click(R.id.skip_button);
        assertTrue(app.shown().contains("City guides"));
        // Next and then Sounds good step through the what's-new pages, after which the offline
        // cities notice must not be shown.
        app.clickText("Next");
        app.clickText("Sounds good");
        assertFalse(app.shown().contains("Cities offline"));

        AppHarness.locate(-120.104, 47.318);
        app.follow();
        // The first press centers on the fix at zoom 15 or more in position tracking; each later
        // press moves one mode, from position to position with orientation, then to none.
        app.click(R.id.find_me_button);
        IxlezoMapView map = map(main);
        assertEquals(-120.104, map.getCenter().longitude, 1e-6);
        assertEquals(47.318, map.getCenter().latitude, 1e-6);
        assertTrue(map.getZoom() >= 15);
        assertEquals(MapView.MAP_TRACKING_MODE_POSITION, map.getTrackingMode());
        app.click(R.id.find_me_button);
        assertEquals(MapView.MAP_TRACKING_MODE_POSITION_ORIENTATION, map.getTrackingMode());
        app.click(R.id.find_me_button);
        assertEquals(MapView.MAP_TRACKING_MODE_NONE, map.getTrackingMode());

        // Twisted by two fingers, the compass turns it north again.
        map.setOrientation(45, 0);
        app.click(R.id.compass);
        assertEquals(0, map.getOrientation(), 1e-9);
    }

    @Test
    public void locationLinkShowsTheCityAndOffersItsDownload() {
        AppHarness app = new AppHarness();
        // The map opened by openMap must be centered at longitude -120.105 with zoom exactly 15,
        // with the city banner shown and download enabled.
        Activity main = openMap(app);
        assertEquals(-120.105, map(main).getCenter().longitude, 1e-6);
        assertEquals(15, map(main).getZoom(), 1e-6);
        assertTrue(AppHarness.texts(main).contains("Explore Fernhaven"));
        assertTrue(main.findViewById(R.id.download_region_button).isEnabled());

        // The download button opens OfflinePackageDetailActivity for the city named on the banner.
        Activity download = app.click(R.id.download_region_button);
        assertTrue(download instanceof OfflinePackageDetailActivity);
        assertTrue(AppHarness.texts(download).contains("Fernhaven"));
    }

    @Test
    public void placesOnTheMapCarryWhatTheUserAndFriendsDidThere() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        Activity main = searchedFor(app, "roast");
        // After the roast search, a touch at this point must bring up the place's name together
        // with a friend's name and note.
        app.touchMap(map(main), new LonLat(-120.1163, 47.3259), false);

        assertTrue(app.shown().containsAll(Arrays.asList("Hilltop Roasters", "Ben Okafor", "Buy beans for later.")));
    }

    @Test
    public void farFromAnyPackagedCityThereIsNothingToDownload() {
        AppHarness app = new AppHarness();
        Activity main = app.launch(Uri.parse("ixlezo://location?lon=2.35&lat=48.85&zoom=14"));
        // The latest dialog is closed with back before the map is checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        app.follow();
        // Outside any packaged city the download button is disabled and no explore banner is
        // shown.
        assertFalse(main.findViewById(R.id.download_region_button).isEnabled());
        assertFalse(AppHarness.texts(main).contains("Explore Fernhaven"));
    }
}
