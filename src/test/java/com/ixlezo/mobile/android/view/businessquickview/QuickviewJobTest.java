/*
 * Checks what touching the map does after a search. A tap on a single pin shows the place's
 * summary, and a long press opens the map picker. A tap where two pins meet lists both places.
 * Each test reuses searchedFor and map from the search tests to reach a map with results, then
 * calls touchMap at a fixed coordinate; its boolean is false for a tap and true for the long
 * press.
 */
package com.ixlezo.mobile.android.view.businessquickview;

import android.app.Activity;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.view.contentcreation.ChooseCollectionActivity;
import com.ixlezo.mobile.android.view.list.PlaceCardListActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.map;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.searchedFor;
import static org.junit.Assert.assertTrue;

/** Peek at a place on the map (quickview) and list the places of a cluster. */
@RunWith(RobolectricTestRunner.class)
public class QuickviewJobTest {

    /**
     * Coordinate of one seeded pin, shared by the first two tests so both touch the same place.
     */
    private static final LonLat HILLTOP_ROASTERS = new LonLat(-120.1163, 47.3259);

    @Test
    public void tappingAPinPeeksAtThePlace() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "roast");
        // The peek is checked through app.shown(), while the map stays the current screen; the
        // place's name, kind and address must all be there.
        app.touchMap(map(main), HILLTOP_ROASTERS, false);
        assertTrue(app.shown().containsAll(Arrays.asList("Hilltop Roasters", "Coffee Shop", "415 Crest Ave, Fernhaven, WA")));

        // View more leaves the peek for the full place screen, which must carry the same name.
        Activity place = app.clickText("View more");
        assertTrue(place instanceof PlaceDetailActivity);
        assertTrue(AppHarness.texts(place).contains("Hilltop Roasters"));
    }

    @Test
    public void longPressOffersToAddThePlaceToAMap() {
        AppHarness app = new AppHarness();
        // Signed in, so the long press can offer the user's own maps to add the place to.
        app.signIn("ana");
        Activity main = searchedFor(app, "roast");
        Activity choose = app.touchMap(map(main), HILLTOP_ROASTERS, true);

        assertTrue(choose instanceof ChooseCollectionActivity);
        assertTrue(AppHarness.texts(choose).containsAll(Arrays.asList("Add to a map", "Hilltop Roasters")));
    }

    @Test
    public void tappingACrowdedSpotListsItsPlaces() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "mill st");
        // Between Mill Race Coffee and The Grain Loft Bakery, whose pins meet there.
        Activity list = app.touchMap(map(main), new LonLat(-120.10365, 47.31835), false);

        // A crowded spot opens a list activity rather than a single peek, and picking one entry
        // leads to that place's details.
        assertTrue(list instanceof PlaceCardListActivity);
        assertTrue(AppHarness.texts(list).containsAll(Arrays.asList("Mill Race Coffee", "The Grain Loft Bakery")));
        assertTrue(app.clickText("The Grain Loft Bakery") instanceof PlaceDetailActivity);
    }
}
