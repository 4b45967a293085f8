/*
 * Covers the activity stream: the news and network tabs, opening a grouped story in full, and
 * accepting or declining a map invitation from the news tab. invite signs in as the map owner and
 * sends the invitation through the request API before the invitee signs in. map reads the map back
 * from the server to check its editors. row finds a story by its text in the data fragment,
 * scrolls the tab's list to it and returns the bound row view, or null.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.service.HelperService;
import com.ixlezo.mobile.android.view.stream.StreamViewMoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The activity stream, its network and news tabs, a group in full, map invitations answered in place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StreamJobTest {

    @Test
    public void networkAndNewsTabsAndAGroupInFull() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        StreamActivity stream = (StreamActivity) app.start(new Intent(AppHarness.context(), StreamActivity.class));
        // row returns null when no story matches, so a non-null result is the check.
        assertTrue(row(stream, StreamActivity.NEWS_TAB, "dev and 2 others started following you") != null);

        row(stream, 0, "ben added 3 places to Weekend Outdoors").performClick();
        Activity more = app.follow();
        assertTrue(more instanceof StreamViewMoreActivity);
        assertTrue(AppHarness.texts(more).containsAll(Arrays.asList("3 places added", "Observatory Overlook",
                "Ridge Loop Trailhead", "Heron Point Park")));
    }

    @Test
    public void invitationComesAsNewsAndIsAcceptedInPlace() {
        AppHarness app = new AppHarness();
        invite(app, "m4", "u3");
        app.signIn("chloe");
        Activity friends = app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
        // The test relies on creating and binding HelperService to make the drawer's news count
        // badge visible; the service is destroyed once the stream screen is open.
        ServiceController<HelperService> helper = Robolectric.buildService(HelperService.class).create();
        helper.get().onBind(new Intent());
        AppHarness.settle();
        assertEquals(View.VISIBLE, friends.findViewById(R.id.nav_profile_news_count).getVisibility());

        StreamActivity stream = (StreamActivity) app.click(R.id.nav_notifications);
        helper.destroy();
        // Opening the stream from the notifications entry must land on the news tab and reset the
        // stored news count to 0.
        assertEquals(StreamActivity.NEWS_TAB, ((ViewPager) stream.findViewById(R.id.tab_content)).getCurrentItem());
        assertEquals(0, SessionManager.getInstance(stream).getNewsCount());
        View invitation = row(stream, StreamActivity.NEWS_TAB, "dev invited you to edit Date Night");
        // Accepting goes through the server; after follow, the invitation row must be gone and u3
        // must be an editor of m4.
        invitation.findViewById(R.id.accept_button).performClick();
        app.follow();

        assertTrue(row(stream, StreamActivity.NEWS_TAB, "dev invited you to edit Date Night") == null);
        assertTrue(map(app, "m4").isEditor("u3"));
        // Removing u3 as an editor restores m4 so the invitation tests can run again, and the
        // second check confirms the removal.
        app.request(UserCollectionRequest.newRemoveEditorRequest(stream, "m4", Collections.singletonList("u3"), null, null));
        assertFalse(map(app, "m4").isEditor("u3"));
    }

    @Test
    public void declinedInvitationLeavesTheMapAlone() {
        AppHarness app = new AppHarness();
        invite(app, "m4", "u3");
        app.signIn("chloe");
        StreamActivity stream = (StreamActivity) app.start(new Intent(AppHarness.context(), StreamActivity.class)
                .putExtra(StreamActivity.EXTRA_SELECTED_TAB, StreamActivity.NEWS_TAB));
        // The stream is opened straight on the news tab through EXTRA_SELECTED_TAB, and declining
        // must remove the row without making u3 an editor.
        row(stream, StreamActivity.NEWS_TAB, "dev invited you to edit Date Night").findViewById(R.id.decline_button).performClick();
        app.follow();

        assertTrue(row(stream, StreamActivity.NEWS_TAB, "dev invited you to edit Date Night") == null);
        assertFalse(map(app, "m4").isEditor("u3"));
    }

    /** The owner of the map invites a user to edit it, as the map's editor screen does. */
    private static void invite(AppHarness app, String mapId, String userId) {
        // Signing in as the owner replaces the current session, so callers sign in as the invitee
        // after this.
        app.signIn("dev");
        JSONObject answer = app.ask(l -> UserCollectionRequest.newInviteRequest(AppHarness.context(), mapId, null,
                Collections.singletonList(userId), l, null));
        // A null answer is read as the server refusing the invitation.
        assertTrue("the invitation was refused", answer != null);
    }

    private static UserCollection map(AppHarness app, String mapId) {
        return app.ask(l -> UserCollectionRequest.newGetRequest(AppHarness.context(), mapId, false, l, null));
    }

    /** The row of a tab telling the story, scrolled into view, or null. */
    private static View row(StreamActivity stream, int tab, String story) {
        // Matching is done on the data list rather than on views, so stories that are off screen
        // are still found.
        List<StreamItem> items = stream.mDataFragment.getData(tab).mStreamItems;
        for (int i = 0; i < items.size(); i++) {
            // The linked story text must equal the given story exactly, and the first match wins.
            if (items.get(i).getLinkedStory(stream).toString().equals(story)) {
                RecyclerView list = stream.mTabHolders[tab].activityList;
                // Scrolling to the index and settling lays the row out, so
                // findViewHolderForAdapterPosition has a bound holder to return.
                list.scrollToPosition(i);
                AppHarness.settle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }
}
