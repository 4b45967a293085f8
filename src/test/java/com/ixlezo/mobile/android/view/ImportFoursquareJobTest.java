/*
 * Imports Foursquare lists into the signed-in user's maps and checks the result on the server. The
 * Foursquare account id is set as a system property before the import screen starts. The test
 * changes the selection, posts, confirms and expects the screen to finish with RESULT_OK. It then
 * loads the user's maps to find the imported one, and a finally block clears the property and
 * deletes that map so later runs start from the same set of maps.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Import Foursquare lists into maps, signed in to Foursquare through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImportFoursquareJobTest {

    @Test
    public void importAListIntoANewMap() {
        AppHarness app = new AppHarness();
        String userId = app.signIn("ana").getId();
        System.setProperty("stub.foursquare.id", "fsq-71001");
        UserCollection imported = null;
        try {
            Activity screen = app.start(new Intent(AppHarness.context(), ImportFoursquareActivity.class));
            assertTrue(AppHarness.texts(screen).contains("Morning spots"));
            // The two clicks change which lists are selected; the checks below require the first
            // shown list to be imported and the last clicked one not to be.
            app.clickText("Saved places");
            app.clickText("Out of town");
            app.menu(R.id.action_post);
            app.clickText("OK");
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

            List<UserCollection> maps = app.ask(l -> UserCollectionsRequest.getCollectionsForUser(AppHarness.context(),
                    userId, 0, 50, l, null));
            for (UserCollection map : maps) {
                // The loop keeps the last map with the imported list's name, and it fails if any
                // map carries the name of the list left out.
                imported = "Morning spots".equals(map.getName()) ? map : imported;
                assertNotEquals("Out of town", map.getName());
            }
            assertNotNull(imported);
            assertEquals(3, imported.mMarkersCount);
        } finally {
            System.clearProperty("stub.foursquare.id");
            // The delete is sent only when the map was found, so a failed import leaves nothing to
            // remove.
            if (imported != null) {
                app.request(UserCollectionRequest.newDeleteRequest(AppHarness.context(), imported.getId(), null, null));
            }
        }
    }
}
