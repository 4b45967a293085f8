/*
 * Walks the city guide reached from the map's banner: its header, the first tab's maps and places,
 * a map link, the other tabs and a place link. The second test turns the screen and checks that
 * the recreated guide still shows the same maps and places. It also checks that the guide still
 * switches tabs, so the guide's content must survive the configuration change.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.app.Activity;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.view.CollectionActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.openMap;
import static org.junit.Assert.assertTrue;

/** Explore a city through its guide: its maps and places by kind, on a list or a map. */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to show a tab's maps and places together.
@Config(qualifiers = "h1000dp")
public class CityGuideJobTest {

    @Test
    public void bannerOpensTheGuideOfTheCityOnTheMap() {
        AppHarness app = new AppHarness();
        app.signIn("ben");
        openMap(app);
        Activity guide = app.clickText("Explore Fernhaven");
        assertTrue(guide instanceof CityGuideActivity);
        // The header text and the first tab's maps and places must all show at once, which the
        // tall screen qualifier allows.
        assertTrue(AppHarness.texts(guide).containsAll(Arrays.asList("Fernhaven",
                "A river town of mills, orchards and ridge trails.", "Eat maps", "Fernhaven Coffee Crawl",
                "Eat places", "Copper Kettle Bistro")));

        // Opening a map from the guide and pressing back returns to the guide, whose tabs are then
        // switched by their labels.
        assertTrue(app.clickText("Fernhaven Coffee Crawl") instanceof CollectionActivity);
        app.pressBack();
        app.clickText("Drink");
        assertTrue(AppHarness.texts(guide).contains("Lantern Alley Bar"));
        app.clickText("See");
        assertTrue(AppHarness.texts(guide).contains("Ridge Loop Trailhead"));
        assertTrue(app.clickText("Ridge Loop Trailhead") instanceof PlaceDetailActivity);
    }

    @Test
    public void theGuideStaysFilledWhenTheScreenTurns() {
        AppHarness app = new AppHarness();
        openMap(app);
        app.clickText("Explore Fernhaven");
        // turn recreates the screen and returns the new instance, so the checks below read that
        // instance rather than the one opened before.
        Activity guide = app.turn();

        assertTrue(AppHarness.texts(guide).containsAll(Arrays.asList("Fernhaven Coffee Crawl", "Copper Kettle Bistro")));
        app.clickText("Drink");
        assertTrue(AppHarness.texts(guide).contains("Lantern Alley Bar"));
    }
}
