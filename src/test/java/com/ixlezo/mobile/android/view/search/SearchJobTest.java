package com.ixlezo.mobile.android.view.search;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.view.detail.UserDetailActivity;
import com.ixlezo.mobile.android.view.main.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: search places, people, maps and kinds of places from the map's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchListsThePlacesOnTheMapAndInTheList() {
        AppHarness app = new AppHarness();
        Activity main = openMap(app);
        search(app, "coffee");
        assertTrue(app.shown().containsAll(Arrays.asList("Coffee Shop", "Mill Race Coffee")));
        searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();

        assertTrue(AppHarness.texts(main).contains("coffee"));
        assertEquals("2 places", text(main, R.id.place_count));
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_panel);
        assertTrue(panel.getPanelHeight() > 0);
        assertTrue(AppHarness.texts(main).containsAll(Arrays.asList("Mill Race Coffee", "Hilltop Roasters")));

        // Back ends the search and stays on the map.
        assertTrue(app.pressBack() instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertEquals(0, panel.getPanelHeight());
        assertTrue(AppHarness.texts(main).contains("Restaurants"));
    }

    @Test
    public void pickedPlaceShowsAloneAndGoesIntoTheHistory() {
        AppHarness app = new AppHarness();
        Activity main = openMap(app);
        search(app, "mill race");
        app.clickText("Mill Race Coffee");

        assertTrue(main.findViewById(R.id.search_single_result).isShown());
        assertEquals(-120.1042, map(main).getCenter().longitude, 1e-6);
        app.click(R.id.search_close);
        app.click(R.id.main_search_hint);
        assertTrue(app.shown().contains("Mill Race Coffee"));
    }

    @Test
    public void slipOfTheKeysIsAnsweredWithDidYouMean() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "hilltop roastrs");
        app.clickText("Hilltop Roasters");

        assertTrue(main.findViewById(R.id.search_single_result).isShown());
        assertTrue(AppHarness.texts(main).contains("Hilltop Roasters"));
    }

    @Test
    public void peopleAreFoundToo() {
        AppHarness app = new AppHarness();
        openMap(app);
        search(app, "okafor");
        app.clickText("People");

        assertTrue(app.clickText("Ben Okafor") instanceof UserDetailActivity);
    }

    /** The map, moved to Fernhaven by a location link, past the what's-new cards. */
    public static Activity openMap(AppHarness app) {
        Activity main = app.launch(Uri.parse("ixlezo://location?lon=-120.105&lat=47.318&zoom=15"));
        ShadowDialog.getLatestDialog().onBackPressed();
        app.follow();
        return main;
    }

    /** The map with what the search finds, asked for by the keyboard's search key. */
    public static Activity searchedFor(AppHarness app, String query) {
        Activity main = openMap(app);
        search(app, query);
        searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();
        return main;
    }

    public static void search(AppHarness app, String query) {
        app.click(R.id.main_search_hint);
        searchField(app.top()).setText(query);
        app.follow();
    }

    public static EditText searchField(Activity main) {
        return (EditText) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("searchFragment")
                .getView().findViewById(R.id.search_edittext);
    }

    public static IxlezoMapView map(Activity main) {
        return ((MapViewContainer) main.findViewById(R.id.mapcontainer)).getMapView();
    }

    private static String text(Activity main, int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }
}
