/*
 * Covers photo browsing from a place's header pager: a grid of the place's photos, one photo
 * opened in the lightbox, and the grid of the author's photos. The first test posts a tip with a
 * 40 by 30 bitmap to place p6 through RequestUtils and deletes it in finally. The second compares
 * the grid with the seeded third-party photos of p3 and with one page from the paging request. The
 * third turns the grid before tapping a photo.
 */
package com.ixlezo.mobile.android.view.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.CommentRequest;
import com.ixlezo.mobile.android.model.request.ThirdPartyPhotosRequest;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.RequestUtils;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Browse photos: a place's photos from its header, one in the lightbox, the photos of their author. */
@RunWith(RobolectricTestRunner.class)
public class BrowsePhotosJobTest {

    @Test
    public void aPlacesPhotoOpensInTheLightboxAndAmongItsAuthorsPhotos() {
        AppHarness app = new AppHarness();
        User ben = app.signIn("ben");
        // A one-element array, so the lambda below can hand out the posted comment; a local
        // variable it assigned would have to be effectively final.
        final Comment[] tip = new Comment[1];
        RequestUtils.onPostCommentV3(AppHarness.context(), "p6", IxlezoObject.ObjectType.PLACE, "The mill wheel, 1902",
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), null, c -> tip[0] = c, null);
        // settle lets the post finish so tip[0] is set before use, and the assertion stops the
        // test if the callback did not run.
        AppHarness.settle();
        assertNotNull(tip[0]);
        try {
            Activity place = app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p6"));
            ((ViewGroup) place.findViewById(R.id.photo_viewpager)).getChildAt(0).performClick();
            Activity grid = app.follow();
            assertTrue(grid instanceof ViewAllPlacePhotosActivity);
            RecyclerView photos = (RecyclerView) grid.findViewById(R.id.recycler_view);
            // Exactly one photo: the one just posted, so p6 must hold no other photos.
            assertEquals(1, photos.getAdapter().getItemCount());

            photos.getChildAt(0).findViewById(R.id.imageview).performClick();
            Activity lightbox = app.follow();
            assertTrue(lightbox instanceof PhotoLightboxActivity);
            assertTrue(AppHarness.texts(lightbox).contains("The mill wheel, 1902"));

            // The author's grid also holds one photo, so the signed-in user must own just this
            // one.
            Activity mine = app.start(ViewAllUserPhotosActivity.createIntent(AppHarness.context(), ben));
            assertEquals(1, ((RecyclerView) mine.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        } finally {
            app.request(CommentRequest.deleteComment(AppHarness.context(), tip[0].mCommentId, ok -> { }, null));
        }
    }

    @Test
    public void aPlacesThirdPartyPhotosShowInItsGrid() {
        AppHarness app = new AppHarness();
        // Reads p3's seeded record and its external_photos array, the source of the expected count
        // and ids.
        JsonArray seeded = AppHarness.seed("places", "id", "p3").getAsJsonArray("external_photos");
        Activity place = app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p3"));
        ((ViewGroup) place.findViewById(R.id.photo_viewpager)).getChildAt(0).performClick();
        Activity grid = app.follow();
        assertTrue(grid instanceof ViewAllPlacePhotosActivity);
        assertEquals(seeded.size(), ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The image CDN pages the same photos.
        List<ThirdPartyPhoto> page = app.ask(l -> ThirdPartyPhotosRequest.getPhotosForId(AppHarness.context(), "p3",
                1, 1, l, null));
        // With 1 and 1 passed, exactly one photo must come back, with the id of the seeded photo
        // at index 1.
        assertEquals(1, page.size());
        assertEquals(seeded.get(1).getAsJsonObject().get("id").getAsString(), page.get(0).getImageId());
    }

    @Test
    public void aPhotoTappedAfterTheGridIsTurnedOpensInTheLightbox() {
        AppHarness app = new AppHarness();
        Activity place = app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p3"));
        ((ViewGroup) place.findViewById(R.id.photo_viewpager)).getChildAt(0).performClick();
        assertTrue(app.follow() instanceof ViewAllPlacePhotosActivity);

        // turn recreates the grid, and the tap goes to the new instance, so its click handling
        // must work after recreation.
        Activity grid = app.turn();
        RecyclerView photos = (RecyclerView) grid.findViewById(R.id.recycler_view);
        photos.getChildAt(0).findViewById(R.id.imageview).performClick();
        assertTrue(app.follow() instanceof PhotoLightboxActivity);
    }
}
