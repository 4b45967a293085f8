/*
 * Opens the map at a location link, closes the dialog shown over the main screen, searches for a
 * place that is not there and follows Add a place. A signed-up user fills the drop-pin form and
 * saves, and the test fetches the saved place from the server to check its category and position.
 * A signed-out user is sent to the join prompt instead.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.net.Uri;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.request.PlaceRequest;
import com.ixlezo.mobile.android.view.main.MainActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixlezo.mobile.android.view.search.SearchJobTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Add a missing place by dropping a pin where it is. */
@RunWith(RobolectricTestRunner.class)
public class DropPinJobTest {

    @Test
    public void placeNotFoundIsAddedWhereThePinIs() {
        AppHarness app = new AppHarness();
        // A new member, away from the town the other tests read.
        app.signUp("Dana", "Pinner", "danapass1");
        // The pin's saved position is checked against this link's longitude and latitude.
        app.launch(Uri.parse("ixlezo://location?lon=-120.25&lat=47.42&zoom=15"));
        // Closes the dialog shown over the main screen at launch, so the search can be typed.
        ShadowDialog.getLatestDialog().onBackPressed();
        search(app, "quarry pond");
        Activity drop = app.clickText("Add a place");
        assertTrue(drop instanceof DropPinActivity);

        app.type(R.id.name, "Quarry Pond");
        // The category picker goes from a group to one of its subcategories, and the saved place's
        // category name must be the subcategory.
        app.click(R.id.category_touch_wrapper);
        app.clickText("Outdoors");
        app.clickText("Park");
        Activity place = app.menu(R.id.action_save);

        assertTrue(place instanceof PlaceDetailActivity);
        assertTrue(AppHarness.texts(place).contains("Quarry Pond"));
        Place added = app.ask(l -> PlaceRequest.newGetRequest(AppHarness.context(),
                ((Place) place.getIntent().getParcelableExtra("place")).getId(), l, null));
        assertEquals("Park", added.getCategoryName());
        // Where the pin points: the middle of the map, a little below its centre.
        assertEquals(-120.25, added.getLocation().longitude, 1e-5);
        // Latitude gets a far wider tolerance than longitude because the pin's offset from the
        // centre is vertical only.
        assertEquals(47.42, added.getLocation().latitude, 2e-3);
    }

    @Test
    public void signedOutUserIsAskedToJoinFirst() {
        AppHarness app = new AppHarness();
        app.launch(Uri.parse("ixlezo://location?lon=-120.25&lat=47.42&zoom=15"));
        ShadowDialog.getLatestDialog().onBackPressed();
        search(app, "quarry pond");

        // Without an account, the tap leaves the user on the main screen, where the join prompt
        // shows.
        assertTrue(app.clickText("Add a place") instanceof MainActivity);
        assertTrue(app.shown().contains("Join Ixlezo"));
    }
}
