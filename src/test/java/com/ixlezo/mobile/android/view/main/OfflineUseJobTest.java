package com.ixlezo.mobile.android.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.view.cityguide.CityGuideActivity;
import com.ixlezo.mobile.android.view.offline.OfflinePackagesJobTest;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;
import com.ixlezo.mobile.android.view.quickfilter.QuickFilterJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.map;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.openMap;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.search;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.searchField;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.searchedFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Use the app offline: the map keeps what works from the phone's own data and holds back what needs the
 * server; a downloaded city's places are found through the engine's offline search (its stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineUseJobTest {

    @Test
    public void offlineTheMapOffersOnlyWhatWorksWithoutAConnection() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        Activity main = searchedFor(app, "mill st");
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        try {
            setNetwork(main, null);
            assertTrue(NetworkConnectivity.getInstance().isOffline());

            // The pins the search left: a crowded spot peeks at one place, which can't be added to a map.
            assertTrue(app.touchMap(map(main), new LonLat(-120.10365, 47.31835), false) instanceof MainActivity);
            List<String> shown = app.shown();
            assertTrue(shown.contains("Mill Race Coffee") || shown.contains("The Grain Loft Bakery") || shown.contains("Dog-Eared Books"));
            assertFalse(shown.contains("Add to map"));
            ShadowDialog.getLatestDialog().onBackPressed();
            app.click(R.id.search_close);

            shown = AppHarness.texts(main);
            assertTrue(shown.containsAll(Arrays.asList("Restaurants", "Coffee", "Nightlife")));
            assertFalse(shown.contains("Deals") || shown.contains("My places") || shown.contains("Friends' places"));

            search(app, "quarry pond");
            shown = app.shown();
            assertTrue(shown.contains("Places"));
            assertFalse(shown.contains("People") || shown.contains("Add a place"));
            // Searching needs the server: the keyboard's search key only closes the keyboard.
            searchField(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.follow();
            assertTrue(searchField(main).isShown());
            assertEquals(0, ((com.sothree.slidinguppanel.SlidingUpPanelLayout) main.findViewById(R.id.sliding_panel))
                    .getPanelHeight());
        } finally {
            setNetwork(main, online);
        }
        assertTrue(NetworkConnectivity.getInstance().isOnline());
    }

    /**
     * With Fernhaven downloaded, the phone's copy answers the search bar, the quick filters, the city guide and the
     * place screen.
     */
    @Test
    // A screen tall enough for the quick filter's results sheet to show a few places.
    @Config(qualifiers = "h1000dp")
    public void offlineTheDownloadedCityIsSearchedAndItsPlacesOpen() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        app.launch(null);
        app.click(R.id.nav_offline);
        app.clickText("All");
        app.clickText("United States");
        app.clickText("Fernhaven");
        OfflinePackagesJobTest.download(app, R.id.download_button);
        Activity main = openMap(app);
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        try {
            setNetwork(main, null);
            search(app, "kettle");
            List<String> shown = app.shown();
            assertTrue(shown.containsAll(Arrays.asList("Copper Kettle Bistro", "Kettle Corn Cart")));
            assertFalse(shown.contains("Mill Race Coffee"));
            search(app, "quarry pond");
            assertTrue(app.shown().contains("No places found"));
            app.pressBack();

            // The city guide's tabs list the package's places; a place's tips come from the engine's own server.
            Activity guide = app.clickText("Explore Fernhaven");
            assertTrue(guide instanceof CityGuideActivity);
            assertTrue(AppHarness.texts(guide).contains("Copper Kettle Bistro"));
            app.clickText("See");
            assertTrue(app.clickText("Ridge Loop Trailhead") instanceof PlaceDetailActivity);
            assertTrue(app.shown().contains("Clockwise is gentler; the east ridge has the best views at sunset."));
            app.pressBack();
            app.pressBack();

            Activity filter = app.clickText("Restaurants");
            QuickFilterJobTest.openList(app, filter);
            shown = AppHarness.texts(filter);
            assertTrue(shown.containsAll(Arrays.asList("Copper Kettle Bistro", "Riverbend Noodle House")));
            assertFalse(shown.contains("Kettle Corn Cart"));
            assertTrue(app.clickText("Riverbend Noodle House") instanceof PlaceDetailActivity);
            assertTrue(app.shown().containsAll(Arrays.asList("Riverbend Noodle House", "Restaurant", "210 River Rd")));
        } finally {
            setNetwork(main, online);
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppHarness.context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The phone's network goes (null) or comes back, as the system tells the app. */
    private static void setNetwork(Activity main, NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Off, the stub server can't be reached where the app's servers are. The engine's own server on the phone
        // (Server.Type.OFFLINE) stays up: the stub server listens again at a new address, which only that type is
        // pointed at. Back on, a new AppHarness points every type at it.
        if (network == null) {
            AppHarness.server().stop();
            try {
                AppHarness.server().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            SessionManager.getInstance(AppHarness.context()).getEnvironment().addServer(new Server(Server.Type.OFFLINE,
                    Uri.parse(AppHarness.server().urlFor(Server.Type.OFFLINE.name()))));
        }
        AppHarness.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The app waits half a second for the network to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHarness.settle();
    }
}
