/*
 * Checks the tip detail screen reached from a place's Reply link: replying, liking, listing the
 * likers, unliking and deleting a reply. At the end the server's replies must be empty. The second
 * test first posts a tip to p15, then deletes it from its detail screen. It then checks that the
 * place screen no longer shows the tip.
 */
package com.ixlezo.mobile.android.view.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.request.CommentsRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.RequestUtils;
import com.ixlezo.mobile.android.view.UserListActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Read a tip, reply to it, like it, see who likes it, delete my reply; delete my own tip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for the whole place screen
public class CommentDetailJobTest {

    @Test
    public void replyLikeSeeTheLikersAndDeleteMyReply() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p2"));
        Activity tip = app.clickText("Reply");
        assertTrue(tip instanceof CommentDetailActivity);
        // Before any change, the seeded tip has one like.
        assertTrue(AppHarness.texts(tip).containsAll(Arrays.asList("The cardamom knots sell out before noon.", "1 like")));
        // The tip id is the last path segment of the detail screen's intent data, used for the
        // likers screen and the replies fetch.
        String tipId = tip.getIntent().getData().getLastPathSegment();

        app.type(R.id.tip_field, "Saved one for you!");
        app.click(R.id.action_post);
        app.clickText("Like");
        // The new like adds to the existing one, giving 2 likes, and the button then reads Liked.
        assertTrue(AppHarness.texts(tip).containsAll(Arrays.asList("Saved one for you!", "Liked", "2 likes")));
        Activity likers = app.start(UserListActivity.getIntent(AppHarness.context(), tipId));
        assertTrue(AppHarness.texts(likers).containsAll(Arrays.asList("Ana Reyes", "Devraj Patel")));
        app.pressBack();

        // Tapping Liked again unlikes, and the reply's overflow is found at child 1 of the list.
        app.clickText("Liked");
        ((RecyclerView) tip.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.overflow_button).performClick();
        app.clickPopupItem(AppHarness.context().getString(R.string.action_delete));
        // Back to one like and the Like label, with the reply gone from the screen.
        assertTrue(AppHarness.texts(tip).containsAll(Arrays.asList("Like", "1 like")));
        assertFalse(AppHarness.texts(tip).contains("Saved one for you!"));
        // Fetches the first 20 replies, which must be empty, so no reply is left on the server.
        assertTrue(app.<List<Comment>>ask(l -> CommentsRequest.getReplies(AppHarness.context(), tipId, 0, 20, l, null)).isEmpty());
    }

    @Test
    public void deletingMyTipClosesItAndTakesItOffThePlace() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        // Posts with null for the bitmap, so the tip has no photo, and waits with settle before
        // opening the place.
        RequestUtils.onPostCommentV3(AppHarness.context(), "p15", IxlezoObject.ObjectType.PLACE, "Bring a blanket.", null, null,
                c -> { }, null);
        AppHarness.settle();
        Activity place = app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p15"));
        assertTrue(AppHarness.texts(place).contains("Bring a blanket."));
        app.clickText("Reply");
        app.click(R.id.overflow_button);
        // Deleting closes the detail screen and brings back the place screen.
        assertTrue(app.clickPopupItem(AppHarness.context().getString(R.string.action_delete)) instanceof PlaceDetailActivity);
        // The place screen opened earlier must no longer show the deleted tip.
        assertFalse(AppHarness.texts(place).contains("Bring a blanket."));
    }
}
