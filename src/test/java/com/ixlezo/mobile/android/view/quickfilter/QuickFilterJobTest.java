/*
 * Taps the quick-filter bubbles over the map, opens their results sheet and checks which places
 * are listed. The cases are an ordinary kind, deals, the members-only saved places, a screen
 * rotation and a failing search host. openList is shared with other tests: it clicks the current
 * pager page and lets the resulting work run. Every test starts the map at the same spot through
 * the search tests' openMap helper.
 */
package com.ixlezo.mobile.android.view.quickfilter;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.view.main.MainActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.openMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Quick filters, the one-tap kinds of places over the map. */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough for the results sheet to show a few places.
@Config(qualifiers = "h1000dp")
public class QuickFilterJobTest {

    @Test
    public void bubbleListsThatKindOfPlaceAround() {
        AppHarness app = new AppHarness();
        openMap(app);
        Activity filter = app.clickText("Coffee");
        assertTrue(filter instanceof QuickFilterActivity);
        openList(app, filter);

        // containsAll ignores order and extra entries; only these two coffee places must appear.
        assertTrue(AppHarness.texts(filter).containsAll(Arrays.asList("Mill Race Coffee", "Hilltop Roasters")));
        assertTrue(app.clickText("Hilltop Roasters") instanceof PlaceDetailActivity);
    }

    @Test
    public void dealsListThePlacesWithADeal() {
        AppHarness app = new AppHarness();
        openMap(app);
        Activity filter = app.clickText("Deals");
        openList(app, filter);

        assertTrue(AppHarness.texts(filter).contains("Copper Kettle Bistro"));
        // A place with no deal must be left out, not merely the place with a deal included.
        assertFalse(AppHarness.texts(filter).contains("Mill Race Coffee"));
    }

    @Test
    public void myPlacesAreForMembers() {
        AppHarness app = new AppHarness();
        openMap(app);
        // Signed out, the tap stays on the map and shows a join prompt instead of opening the
        // filter. Not now dismisses it.
        assertTrue(app.clickText("My places") instanceof MainActivity);
        assertTrue(app.shown().contains("Join Ixlezo"));
        app.clickText("Not now");

        // After sign-in the same bubble opens the filter, listing the account's saved places and
        // leaving out others nearby.
        app.signIn("ana");
        Activity filter = app.clickText("My places");
        openList(app, filter);
        assertTrue(AppHarness.texts(filter).containsAll(Arrays.asList("Mill Race Coffee", "The Grain Loft Bakery")));
        assertFalse(AppHarness.texts(filter).contains("Dog-Eared Books"));
    }

    @Test
    public void aFilterStaysOpenWhenTheScreenTurns() {
        AppHarness app = new AppHarness();
        openMap(app);
        app.clickText("Coffee");
        // turn returns the activity on top after the rotation, which must still be the filter and
        // must not be finishing.
        Activity filter = app.turn();
        assertTrue(filter instanceof QuickFilterActivity);
        assertFalse(filter.isFinishing());
        openList(app, filter);
        assertTrue(AppHarness.texts(filter).containsAll(Arrays.asList("Mill Race Coffee", "Hilltop Roasters")));
    }

    @Test
    public void aSearchThatFailsSaysNothingWasFound() {
        AppHarness app = new AppHarness();
        openMap(app);
        Activity filter = app.clickText("Coffee");
        // The search host now answers every request with an error.
        SessionManager.getInstance(filter).getEnvironment().addServer(
                new Server(Server.Type.SEARCH, Uri.parse(AppHarness.server().urlFor("SEARCH") + "/gone")));
        // The host is swapped after the filter screen opened and before the list is opened, so the
        // search the list starts is the one that fails.
        openList(app, filter);

        ViewPager pager = (ViewPager) filter.findViewById(R.id.view_pager);
        // The not-found view is looked up inside the current page's view rather than the whole
        // screen.
        assertEquals(View.VISIBLE, pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.search_results_not_found).getVisibility());
    }

    /** Taps the results sheet, which opens it and lists what the filter finds. */
    public static void openList(AppHarness app, Activity filter) {
        ViewPager pager = (ViewPager) filter.findViewById(R.id.view_pager);
        // The current item number is used as a child index, so the tapped view is the child at
        // that position.
        pager.getChildAt(pager.getCurrentItem()).performClick();
        app.follow();
    }
}
