package com.ixlezo.mobile.android.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.os.NetworkConnectivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.map;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.search;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.searchField;
import static com.ixlezo.mobile.android.view.search.SearchJobTest.searchedFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 36: use the app offline: the map keeps what works from the phone's own data and holds back what needs the
 * server (the native offline search and its data aren't rebuilt here, so only the app's side of it is checked).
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

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppHarness.context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The phone's network goes (null) or comes back, as the system tells the app. */
    private static void setNetwork(Activity main, NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        AppHarness.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The app waits half a second for the network to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHarness.settle();
    }
}
