/*
 * Runs the bulk-add flow on a map made for the test. A user signs in, a map is created through a
 * save request, and the map screen is started. The search fragment is then filled, one result row
 * is ticked, and leaving the flow confirms the add. The result is checked on screen and by
 * fetching the map from the server again. The finally block deletes the map, so a failed assertion
 * leaves no map behind.
 */
package com.ixlezo.mobile.android.view.bulkadd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.view.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Add places found by search to a map, several at once. */
@RunWith(RobolectricTestRunner.class)
public class BulkAddJobTest {

    @Test
    public void addAPlaceFoundBySearch() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        // The map was last left on Fernhaven.
        SharedPreferences prefs = SharedPrefUtils.getConfigSharedPreferences(AppHarness.context());
        // Each put gets its own editor and apply call, and together they set the stored last map
        // position, longitude first and latitude second, before any screen starts.
        SharedPrefUtils.putFloat(prefs.edit(), Pref.LAST_MAP_LON, -120.104f).apply();
        SharedPrefUtils.putFloat(prefs.edit(), Pref.LAST_MAP_LAT, 47.318f).apply();
        // ask passes a listener l to the save request and returns what that listener receives.
        // Here that is the new map, whose id drives the start, the later fetch and the delete.
        UserCollection created = app.ask(l -> UserCollectionRequest.newSaveRequest(AppHarness.context(), null,
                "Bakeries", "", 0, null, false, l, null));
        try {
            Activity map = app.start(IntentUtils.getCollectionIntent(AppHarness.context(), created.getId()));
            // The add button must lead to a FragmentActivity, because its fragment manager is
            // searched below for the search fragment; the cast fails if another screen comes up.
            FragmentActivity bulkAdd = (FragmentActivity) app.click(R.id.add_button);
            app.clickText("Sounds good");
            app.click(R.id.search_bar);
            View search = bulkAdd.getSupportFragmentManager().findFragmentByTag("searchFragment").getView();
            ((TextView) search.findViewById(R.id.search_edittext)).setText("Grain");
            // follow is called after the text changes, so the results list is read only
            // afterwards.
            app.follow();
            RecyclerView results = (RecyclerView) search.findViewById(R.id.results);
            // Only rows laid out as children are scanned, so the wanted result must be on screen.
            // If no title matches, nothing is ticked and the marker count below comes back 0.
            for (int i = 0; i < results.getChildCount(); i++) {
                View row = results.getChildAt(i);
                if ("The Grain Loft Bakery".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                    row.findViewById(R.id.touch_wrapper_icon).performClick();
                }
            }
            // Two back presses leave the search and then the bulk-add screen; the Yes answered
            // next confirms the add and must return to the map screen.
            app.pressBack();
            app.pressBack();

            assertTrue(app.clickText("Yes") instanceof CollectionActivity);
            assertTrue(AppHarness.texts(map).contains("The Grain Loft Bakery"));
            UserCollection saved = app.ask(l -> UserCollectionRequest.newGetRequest(AppHarness.context(),
                    created.getId(), true, l, null));
            // Exactly one marker must come back, and its business id, p2, is the ticked result's
            // place.
            assertEquals(1, saved.getMarkers().size());
            assertEquals("p2", saved.getMarkers().get(0).getBusinessId());
        } finally {
            app.request(UserCollectionRequest.newDeleteRequest(AppHarness.context(), created.getId(), null, null));
        }
    }
}
