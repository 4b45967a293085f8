/*
 * Drives the followers screen end to end under Robolectric. A signed-in user opens another user's
 * profile and taps its followers button, and the test reads both tabs of the screen's pager. It
 * then toggles following one listed user and checks the server's follower list each time. page
 * switches the pager and finds the page on screen, names reads each laid-out row's title, and
 * followers asks the server directly so the follow check does not depend on what the screen shows.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UsersRequest;
import com.ixlezo.mobile.android.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A user's followers and the people they follow, and following people from those lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowersJobTest {

    @Test
    public void followersAndFollowingListsFollowPeople() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        app.start(IntentUtils.getUserIntent(AppHarness.context(), "u1"));
        // The click returns the activity it opened, which the assertions below treat as the lists
        // screen.
        Activity lists = app.click(R.id.user_detail_followers_button);

        assertTrue(lists instanceof FollowersActivity);
        assertTrue(AppHarness.texts(lists).containsAll(Arrays.asList("ana's followers", "3 followers", "2 following")));
        assertEquals(Arrays.asList("Ben Okafor", "Chloe Lindqvist", "Devraj Patel"), names(page(lists, FollowersActivity.TAB_FOLLOWERS)));
        assertEquals(Arrays.asList("Ben Okafor", "Chloe Lindqvist"), names(page(lists, FollowersActivity.TAB_FOLLOWING)));

        // Child 2 of the followers list is the third laid-out row, whose follow icon is tapped
        // twice.
        View follow = page(lists, FollowersActivity.TAB_FOLLOWERS).getChildAt(2).findViewById(R.id.touch_wrapper_icon);
        follow.performClick();
        app.follow();
        // The first tap must add u3 to u4's followers on the server and the second must remove it
        // again, so the test leaves the server data as it found it; each tap is paired with
        // app.follow() before the check.
        assertTrue(followers(app, "u4").contains("u3"));
        follow.performClick();
        app.follow();
        assertFalse(followers(app, "u4").contains("u3"));
    }

    /** The list of a tab, shown. */
    private static RecyclerView page(Activity lists, int tab) {
        // Setting the item without smooth scrolling and then settling moves the pager's scroll to
        // that page's left edge.
        ViewPager pager = (ViewPager) lists.findViewById(R.id.tab_content);
        pager.setCurrentItem(tab, false);
        AppHarness.settle();
        // The loop searches the children by position instead of indexing them by tab: the child
        // whose left edge equals scrollX is the page on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        // If no child lines up, for example because the tab index has no page, the helper fails
        // the test.
        throw new AssertionError("no page " + tab);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read, so a list longer than the
        // screen yields just its laid-out names.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** The ids of a user's followers, as the server has them. */
    public static List<String> followers(AppHarness app, String userId) {
        List<String> ids = new ArrayList<>();
        // Asks for up to 50 followers from offset 0; the value app.ask returns is iterated as the
        // list of users.
        for (User user : app.<List<User>>ask(l -> UsersRequest.newFollowersRequest(AppHarness.context(), userId, 0, 50,
                l, null))) {
            ids.add(user.getId());
        }
        return ids;
    }
}
