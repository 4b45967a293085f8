/*
 * Drives a user's profile screen through AppHarness in two Robolectric tests. The first signs in
 * as ben, opens the profile of u4, follows and then unfollows through the toolbar menu, and after
 * each step checks both the shown labels and the server's follower list from FollowersJobTest. The
 * second reaches the signed-in user's own profile from the navigation drawer and checks that no
 * follow action is offered there.
 */
package com.ixlezo.mobile.android.view.detail;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.FriendFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.ixlezo.mobile.android.view.FollowersJobTest.followers;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's profile, another's with follow and unfollow, or one's own. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {

    @Test
    public void anotherUsersProfileIsFollowedAndUnfollowed() {
        AppHarness app = new AppHarness();
        app.signIn("ben");
        Activity profile = app.start(IntentUtils.getUserIntent(AppHarness.context(), "u4"));
        assertTrue(AppHarness.texts(profile).containsAll(Arrays.asList("Devraj Patel", "Follow", "Date Night")));

        // The menu item is clicked on the activity's shadow, and the screen and follower list are
        // read only after app.follow() returns.
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        app.follow();
        // After following, the action label reads Unfollow and the follower count shows 1 with the
        // singular Follower label.
        assertTrue(AppHarness.texts(profile).containsAll(Arrays.asList("Unfollow", "1", "Follower")));
        assertTrue(followers(app, "u4").contains("u2"));

        shadowOf(profile).clickMenuItem(R.id.action_unfollow);
        app.follow();
        assertTrue(AppHarness.texts(profile).contains("Follow"));
        // After unfollowing, u2 must be gone from the server's follower list, not just from the
        // screen.
        assertFalse(followers(app, "u4").contains("u2"));
    }

    @Test
    public void ownProfileFromTheDrawerOffersNoFollow() {
        AppHarness app = new AppHarness();
        app.signIn("ben");
        app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
        Activity profile = app.click(R.id.nav_profile);

        // The drawer click returns the new top activity, which must be a UserDetailActivity.
        assertTrue(profile instanceof UserDetailActivity);
        List<String> texts = AppHarness.texts(profile);
        assertTrue(texts.containsAll(Arrays.asList("Ben Okafor", "Weekend Outdoors")));
        // On one's own profile neither Follow nor Unfollow may appear anywhere among the screen's
        // texts.
        assertFalse(texts.contains("Follow") || texts.contains("Unfollow"));
    }
}
