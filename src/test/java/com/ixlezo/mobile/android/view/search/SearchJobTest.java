/*
 * Drives the map's search bar end to end: typing a query, confirming with the keyboard's search
 * key, and picking suggestions. It checks the map, the results sheet, toasts and the search
 * history. The public static helpers are shared with the offline and quick-filter tests. openMap
 * launches the map at a fixed spot and dismisses the latest dialog. search opens the bar and
 * types. searchedFor also presses the search key, and openList animates the sliding sheet until it
 * is fully open. Each helper calls follow after acting, so work started by a tap or by text is
 * done before the next step.
 */
package com.ixlezo.mobile.android.view.search;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapPosition;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search places, people, maps and kinds of places from the map's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchListsThePlacesOnTheMapAndInTheList() {
        AppHarness app = new AppHarness();
        Activity main = openMap(app);
        search(app, "kettle");
        assertTrue(app.shown().containsAll(Arrays.asList("Copper Kettle Bistro", "Kettle Corn Cart")));
        // Typing only shows suggestions; the search key is what runs the search and fills the map
        // and the sheet.
        searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();

        assertTrue(AppHarness.texts(main).contains("kettle"));
        // The count line is built from the results: two matches give "2 places".
        assertEquals("2 places", text(main, R.id.place_count));
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_panel);
        // A panel height above zero means the results sheet is peeking over the map.
        assertTrue(panel.getPanelHeight() > 0);
        assertTrue(AppHarness.texts(main).containsAll(Arrays.asList("Copper Kettle Bistro", "Kettle Corn Cart")));

        // Back ends the search and stays on the map.
        assertTrue(app.pressBack() instanceof MainActivity);
        assertFalse(main.isFinishing());
        // A height of zero shows the sheet is gone, and the quick-filter bubbles are back on the
        // map.
        assertEquals(0, panel.getPanelHeight());
        assertTrue(AppHarness.texts(main).contains("Restaurants"));
    }

    @Test
    public void searchKeyListsPlacesAndSelectsANeighbourhoodItNames() {
        AppHarness app = new AppHarness();
        // "old mill" matches places. The longer query below names a neighbourhood, which the
        // search key selects and reports in a toast.
        Activity main = searchedFor(app, "old mill");
        openList(app, main);
        assertTrue(AppHarness.texts(main).contains("Mill Race Coffee"));

        search(app, "old mill district");
        searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();
        assertEquals("Old Mill District", toastText(R.id.name));
    }

    @Test
    public void typedSearchGoesIntoTheHistoryAndRunsAgainFromThere() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "mill race");
        app.click(R.id.search_close);
        app.click(R.id.main_search_hint);
        app.clickText("mill race");

        // Run from the history, the count line shows the generic label instead of a number.
        assertEquals(main.getString(R.string.search_places_list_generic), text(main, R.id.place_count));
        openList(app, main);
        assertTrue(AppHarness.texts(main).contains("Mill Race Coffee"));
    }

    @Test
    public void queryNamingAKindShowsThatKindOnTheMapAndIsRecorded() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "coffee");
        app.click(R.id.redo_search_button);
        openList(app, main);
        assertTrue(AppHarness.texts(main).contains("Mill Race Coffee"));
        assertFalse(AppHarness.texts(main).contains("Copper Kettle Bistro"));

        app.click(R.id.search_close);
        app.click(R.id.main_search_hint);
        // The history records the kind's name rather than the word that was typed.
        assertTrue(app.shown().contains("Coffee Shop"));
    }

    @Test
    public void kindPickedAfterASearchListsItsOwnPlaces() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "kettle");
        search(app, "book");
        // Picking a kind suggestion replaces the earlier search's results, so the kettle place is
        // gone from the list.
        app.clickText("Bookstore");
        openList(app, main);
        assertTrue(AppHarness.texts(main).contains("Dog-Eared Books"));
        assertFalse(AppHarness.texts(main).contains("Copper Kettle Bistro"));
    }

    @Test
    public void sortButtonReordersTheList() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "mill st");
        openList(app, main);
        // The default order lists the cafe first. Alphabetical order then puts D before M.
        assertEquals("Mill Race Coffee", firstListed(main));

        app.click(R.id.sort_button);
        // The sort dialog's best-order option is checked to prove the dialog is open before
        // alphabetical is picked.
        assertTrue(app.shown().contains(main.getString(R.string.sort_title_best)));
        app.clickText(main.getString(R.string.sort_title_alphabetical));
        assertEquals("Dog-Eared Books", firstListed(main));
    }

    @Test
    public void pickedCityOrAddressIsToldInAToast() {
        AppHarness app = new AppHarness();
        openMap(app);
        search(app, "fernhaven");
        app.clickText("Fernhaven");
        // Picking a city fills the toast's name field; picking an address fills its address field
        // instead.
        assertEquals("Fernhaven", toastText(R.id.name));

        search(app, "22 mill");
        app.clickText("22 Mill St");
        assertEquals("22 Mill St, Fernhaven, WA", toastText(R.id.address));
    }

    @Test
    public void didYouMeanOffersOnlyWhatTheMapAreaHolds() {
        AppHarness app = new AppHarness();
        Activity main = openMap(app);
        // At zoom 17 around this point the area holds no match for the misspelling. So no
        // did-you-mean dialog stays open, and the no-results toast appears.
        map(main).setMapPosition(new MapPosition(new LonLat(-120.1047, 47.3175), 17, 0, 0));
        search(app, "riverbend nodle");
        searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.follow();

        // noneMatch over every dialog shown so far checks that none is still open, including the
        // one openMap dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(main.getString(R.string.search_no_results), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPlaceShowsAloneAndGoesIntoTheHistory() {
        AppHarness app = new AppHarness();
        Activity main = openMap(app);
        search(app, "mill race");
        app.clickText("Mill Race Coffee");

        assertTrue(main.findViewById(R.id.search_single_result).isShown());
        // The map centres on the picked place, the same longitude its detail screen's map uses.
        assertEquals(-120.1042, map(main).getCenter().longitude, 1e-6);
        app.click(R.id.search_close);
        app.click(R.id.main_search_hint);
        assertTrue(app.shown().contains("Mill Race Coffee"));
    }

    @Test
    public void slipOfTheKeysIsAnsweredWithDidYouMean() {
        AppHarness app = new AppHarness();
        Activity main = searchedFor(app, "hilltop roastrs");
        // The misspelled query brings up a suggestion with the right name; tapping it shows that
        // single place.
        app.clickText("Hilltop Roasters");

        assertTrue(main.findViewById(R.id.search_single_result).isShown());
        assertTrue(AppHarness.texts(main).contains("Hilltop Roasters"));
    }

    @Test
    public void peopleAreFoundToo() {
        AppHarness app = new AppHarness();
        openMap(app);
        search(app, "okafor");
        // People are listed on their own tab of the suggestions.
        app.clickText("People");

        assertTrue(app.clickText("Ben Okafor") instanceof UserDetailActivity);
    }

    /** The map, moved to Fernhaven by a location link, past the what's-new cards. */
    public static Activity openMap(AppHarness app) {
        Activity main = app.launch(Uri.parse("ixlezo://location?lon=-120.105&lat=47.318&zoom=15"));
        // getLatestDialog returns null when no dialog has been shown, so a launch without one
        // fails here with a NullPointerException.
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
        // top is used so the text goes into the field of whichever screen is in front after the
        // hint tap.
        searchField(app.top()).setText(query);
        app.follow();
    }

    public static EditText searchField(Activity main) {
        // If no fragment carries the tag searchFragment, findFragmentByTag returns null and this
        // line throws.
        return (EditText) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("searchFragment")
                .getView().findViewById(R.id.search_edittext);
    }

    public static IxlezoMapView map(Activity main) {
        return ((MapViewContainer) main.findViewById(R.id.mapcontainer)).getMapView();
    }

    /** Slides the results sheet open, as a finger does, and follows what it loads. */
    public static void openList(AppHarness app, Activity main) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_panel);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Each round moves the main looper 20 ms forward and lets the panel scroll. After at most
        // 100 rounds, about 2 seconds of animation, the loop stops even if the sheet never
        // expanded.
        for (int frame = 0; frame < 100 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
        app.follow();
    }

    private static String firstListed(Activity main) {
        // The first text inside the first laid-out row is taken as that place's name.
        return AppHarness.texts(((RecyclerView) main.findViewById(R.id.results_list)).getChildAt(0)).get(0);
    }

    private static String toastText(int id) {
        // Reads a field from the view inside the latest toast, so it works only for toasts built
        // from a layout with that id.
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText());
    }

    private static String text(Activity main, int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }
}
