/*
 * Checks the favorites screen reached from a user profile, and that its list still loads when the
 * screen is left and resumed before the list is shown. The second test fetches the User from the
 * server and builds UserFavoritesActivity through an ActivityController. It then drives the
 * lifecycle step by step instead of going through the profile.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** The places a user liked, opened from their profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class UserFavoritesJobTest {

    @Test
    public void profileOpensTheUsersLikedPlaces() {
        AppHarness app = new AppHarness();
        Activity profile = app.start(IntentUtils.getUserIntent(AppHarness.context(), "u2"));
        // The profile shows the favorites count, 3, beside its label.
        assertTrue(AppHarness.texts(profile).containsAll(Arrays.asList("3", "Favorites")));

        // The favorites button must open UserFavoritesActivity, titled with the user's name and
        // listing the liked places.
        Activity favorites = app.click(R.id.user_detail_favorites_button);
        assertTrue(favorites instanceof UserFavoritesActivity);
        assertTrue(AppHarness.texts(favorites).containsAll(Arrays.asList("Ben Okafor's Favorites", "Hilltop Roasters",
                "Ridge Loop Trailhead", "Copper Kettle Bistro")));
    }

    @Test
    public void theListLoadsWhenTheUserLeavesAndComesBack() {
        AppHarness app = new AppHarness();
        User ben = app.ask(l -> UserRequest.newGetRequest(AppHarness.context(), "u2", l, null));
        // create, start, postCreate and resume bring the screen to the foreground, and no settle
        // runs before it is left, so the list has not been shown yet.
        ActivityController<UserFavoritesActivity> favorites = Robolectric.buildActivity(UserFavoritesActivity.class,
                UserFavoritesActivity.createIntent(AppHarness.context(), ben)).create().start().postCreate(null).resume();
        // The user leaves before the list is shown and comes back.
        favorites.pause().stop().restart().start().resume().visible();
        // Settling only after the return means the list can appear only if its loading carries on
        // or restarts across stop and restart.
        AppHarness.settle();

        assertTrue(AppHarness.texts(favorites.get()).containsAll(Arrays.asList("Hilltop Roasters", "Ridge Loop Trailhead")));
    }
}
