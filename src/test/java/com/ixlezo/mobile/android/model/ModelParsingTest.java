/*
 * Checks that models parse from server JSON, either fetched through the app's request classes with
 * AppHarness.ask, which returns what the request's listener receives, or parsed directly from
 * inline strings with the Gson setups the request classes build. mApp is a per-test field, so each
 * test gets its own harness.
 */
package com.ixlezo.mobile.android.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.model.activity.ActivityItemComment;
import com.ixlezo.mobile.android.model.request.CommentsRequest;
import com.ixlezo.mobile.android.model.request.DealsTypeAdapterFactory;
import com.ixlezo.mobile.android.model.request.PlaceRequest;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The models read from the JSON keys the server sends, unwrapped from their response key. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    private final AppHarness mApp = new AppHarness();

    @Test
    public void userWithItsOwnPrivateFields() {
        // Signing in first gives the token that the user's own record is expected to carry, along
        // with private fields such as the email and the social id.
        String token = mApp.signIn("ana").mIxlezoToken;
        User user = mApp.ask(l -> UserRequest.newGetRequest(AppHarness.context(), "u1", l, null));

        assertEquals("Ana Reyes", user.getName());
        assertEquals("ana@fernhaven.example", user.getEmail());
        assertEquals("fb-1001", user.getFacebookId());
        assertEquals(token, user.mIxlezoToken);
        assertEquals(User.AvatarProvider.IXLEZO, user.getAvatarProvider());
    }

    @Test
    public void placeWithCategoryLocationAndDeals() {
        Place place = mApp.ask(l -> PlaceRequest.newGetRequest(AppHarness.context(), "p3", l, null));

        assertEquals("Copper Kettle Bistro", place.getName());
        assertEquals(102, place.getCategoryId());
        assertEquals(-120.1055, place.getLocation().longitude, 0);
        assertEquals(47.3172, place.getLocation().latitude, 0);
        assertEquals(Deal.SourceType.GROUPON, place.getDeals().get(0).getSourceType());
    }

    @Test
    public void commentWithNoteAuthorLikesAndTime() {
        List<Comment> comments = mApp.ask(l -> CommentsRequest.getCommentsForBusiness(AppHarness.context(), "p1", 0, 20, l, null));
        Comment tip = null;
        // Keeps the last comment written by the given username; if there is none, tip stays null
        // and assertNotNull fails.
        for (Comment comment : comments) {
            tip = "ana".equals(comment.mUser.mUsername) ? comment : tip;
        }
        assertNotNull(tip);
        assertTrue(tip.mNote.mDescription.startsWith("Ask for the single-origin pour-over"));
        assertEquals(2, tip.mLikesCount);
        // The times are compared as epoch milliseconds, so the parsed Date must hold the same
        // instant whatever the default time zone.
        assertEquals(Instant.parse("2016-04-01T08:30:00Z").toEpochMilli(), tip.mCreatedAt.getTime());
    }

    @Test
    public void typeFieldPicksTheSubtypeAndStaysReadable() {
        Gson gson = SearchResultsRequest.createSearchResultGson();
        // The numeric type field, not the class asked for, decides the subtype. Type 2 gives a
        // collection whose map id can be read, and an unknown type such as 50 falls back to
        // SearchResultUnknown instead of failing.
        SearchResult map = gson.fromJson("{\"type\": 2, \"object_id\": \"m1\", \"map_id\": \"m1\"}", SearchResult.class);

        assertEquals("m1", ((SearchResultCollection) map).mMapId);
        assertEquals(IxlezoObject.ObjectType.COLLECTION, map.getType());
        assertTrue(gson.fromJson("{\"type\": 50}", SearchResult.class) instanceof SearchResultUnknown);
        // This is a round trip: serialising the parsed result must write the type field back, so
        // the same Gson picks the same subtype again.
        assertTrue(gson.fromJson(gson.toJson(map), SearchResult.class) instanceof SearchResultCollection);
    }

    @Test
    public void dealsInEveryFormTheServersSend() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new DealsTypeAdapterFactory()).create();
        String deal = "{\"label\": \"2 for 1\"}";
        // The loop tries four shapes of one deal: a JSON array, a lone object, and each of those
        // wrapped as a JSON string (toJson of a String quotes and escapes it). The adapter must
        // give a one-item list for all four.
        for (String json : new String[]{"[" + deal + "]", deal, gson.toJson("[" + deal + "]"), gson.toJson(deal)}) {
            List<Deal> deals = gson.fromJson(json, new TypeToken<List<Deal>>() {}.getType());
            // The json string is the assertion message, so a failure shows which of the four
            // shapes broke.
            assertEquals(json, 1, deals.size());
            assertEquals("2 for 1", deals.get(0).mLabel);
        }
    }

    @Test
    public void commentNoteShowsAsWritten() {
        ActivityItemComment comment = JSONUtils.fromJson("{\"note\": \"Try the <b>pie</b>\", "
                + "\"user\": {\"user_id\": \"u1\", \"username\": \"ana\"}}", ActivityItemComment.class);

        // The note's markup is expected as literal text in both strings, not rendered as bold.
        assertEquals("Try the <b>pie</b>", comment.getQuickviewActivityString(AppHarness.context()).toString());
        assertTrue(comment.getActivityString(AppHarness.context()).toString().endsWith(": Try the <b>pie</b>"));
    }
}
