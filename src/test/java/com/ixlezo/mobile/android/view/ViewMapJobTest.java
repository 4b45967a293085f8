/*
 * Opens map m2 and checks following it, liking a note on it, opening the note's comments, and
 * showing its places on the map view. The map helper reads m2 back from the server with its
 * markers, so each action in the UI is checked against server state. Each follow and each like is
 * done twice, so the data ends as it started.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** View a map, follow and unfollow it, like a place's note on it and open the note's comments. */
@RunWith(RobolectricTestRunner.class)
public class ViewMapJobTest {

    @Test
    public void followAMapAndLikeANoteOnIt() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        Activity map = app.start(IntentUtils.getCollectionIntent(AppHarness.context(), "m2"));
        assertTrue(AppHarness.texts(map).containsAll(Arrays.asList("Weekend Outdoors", "By ben",
                "Trails, parks and a sunset spot.", "1 follower", "Follow", "Observatory Overlook")));

        // The first click must make the user follow m2 (mSaved set, 2 followers shown), and the
        // second must undo it back to a save count of 1.
        app.click(R.id.action_follow);
        assertTrue(AppHarness.texts(map).containsAll(Arrays.asList("2 followers", "Following")));
        assertTrue(map(app).mSaved);
        app.click(R.id.action_follow);
        assertTrue(AppHarness.texts(map).containsAll(Arrays.asList("1 follower", "Follow")));
        assertEquals(1, map(app).mSavesCount);

        // The like on this row is checked on marker 2 of the server's marker list, so the row and
        // marker order must keep that relation.
        View row = ((RecyclerView) map.findViewById(R.id.recycler_view)).getChildAt(1);
        row.findViewById(R.id.like_button).performClick();
        app.follow();
        assertEquals(1, map(app).getMarkers().get(2).mLikeCount);
        row.findViewById(R.id.like_button).performClick();
        app.follow();
        assertEquals(0, map(app).getMarkers().get(2).mLikeCount);

        // The comments button must open CommentDetailActivity, whose header text is then read
        // through app.top().
        row.findViewById(R.id.comments_button).performClick();
        assertTrue(app.follow() instanceof CommentDetailActivity);
        assertTrue(AppHarness.texts(app.top()).contains("Ben Okafor added Observatory Overlook to Weekend Outdoors:"));
    }

    @Test
    public void theMapShowsThePlacesOnIt() {
        AppHarness app = new AppHarness();
        Activity map = app.start(IntentUtils.getCollectionIntent(AppHarness.context(), "m2"));
        app.click(R.id.action_map);

        MapViewContainer container = (MapViewContainer) map.findViewById(R.id.mapcontainer);
        // The business filter is written to a Parcel and read back from position 0; the test takes
        // its first int as the place count and expects 3.
        Parcel places = Parcel.obtain();
        container.getBusinessFilter().writeToParcel(places, 0);
        places.setDataPosition(0);
        assertEquals(3, places.readInt());
        LonLat center = container.getMapView().getCenter();
        // The centre must fall inside the given longitude and latitude bounds around the map's
        // places.
        assertTrue(center.longitude > -120.1211 && center.longitude < -120.0889);
        assertTrue(center.latitude > 47.3101 && center.latitude < 47.3296);
        // Switching back to the list must show the places again.
        app.menu(R.id.action_list);
        assertTrue(AppHarness.texts(map).contains("Observatory Overlook"));
    }

    private static UserCollection map(AppHarness app) {
        return app.ask(l -> UserCollectionRequest.newGetRequest(AppHarness.context(), "m2", true, l, null));
    }
}
