/*
 * Tests writing a tip on a place with a gallery photo and editing an existing tip on a map. It
 * also holds static helpers shared with AddToMapJobTest. The first test finds its tip among the
 * place's comments by text, to check the stored photo and to delete it. The second puts the
 * original tip text back in finally and waits with settle. The helpers attach the gallery photo
 * through the photo strip, check that one photo shows on the place screen, fetch a stored image to
 * check its size, and find a marker on map m4 by place id.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.request.CommentRequest;
import com.ixlezo.mobile.android.model.request.CommentsRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkerRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkersRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.CollectionActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Write a tip on a place; edit my tip on a map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for the whole place screen
public class WriteTipJobTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded for real
    public void aTipWrittenOnAPlaceShowsThere() throws IOException {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p14"));
        assertTrue(app.click(R.id.action_write_tip) instanceof WriteTipActivity);
        app.type(R.id.tip_field, "Get the maple-salt bag.");
        attachGalleryPhoto(app);
        Activity place = app.click(R.id.action_post);
        Comment written = null;
        // Fetches the first 20 comments of p14 and keeps the last one whose text matches; if none
        // does, written stays null.
        for (Comment tip : app.<List<Comment>>ask(l -> CommentsRequest.getCommentsForBusiness(AppHarness.context(), "p14", 0, 20, l, null))) {
            written = "Get the maple-salt bag.".equals(tip.mNote.mDescription) ? tip : written;
        }
        try {
            assertTrue(place instanceof PlaceDetailActivity);
            assertTrue(AppHarness.texts(place).contains("Get the maple-salt bag."));
            // If no tip matched, written is null and this line throws, while the finally block
            // skips the delete.
            storesThePhoto(app, written.mImage.mUrl);
            showsOnePhoto(place);
        } finally {
            // Guards the delete against the case where no tip matched.
            if (written != null) {
                app.request(CommentRequest.deleteComment(AppHarness.context(), written.mCommentId, ok -> { }, null));
            }
        }
    }

    @Test
    public void editingMyTipOnAMapChangesIt() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getCollectionIntent(AppHarness.context(), "m4"));
        app.click(R.id.overflow_button); // on the newest place, Lantern Alley Bar
        // The edit item is matched by its string resource, so the popup label is looked up rather
        // than written out.
        Activity writer = app.clickPopupItem(AppHarness.context().getString(R.string.action_edit));
        // The writer opens filled with the tip's current text.
        assertEquals("Ends the night right.", ((TextView) writer.findViewById(R.id.tip_field)).getText().toString());
        app.type(R.id.tip_field, "Ends the night right: the fig old fashioned.");
        try {
            Activity map = app.click(R.id.action_post);
            assertTrue(map instanceof CollectionActivity);
            // The map row shows the author's name, a space, then the tip.
            assertTrue(AppHarness.texts(map).contains("Devraj Patel Ends the night right: the fig old fashioned."));
            assertEquals("Ends the night right: the fig old fashioned.", marker(app, "p5").mNote.mDescription);
        } finally {
            // Puts the original text back on the server whatever happened, using the marker
            // fetched again; settle is then called so the request finishes before the test ends.
            UserCollectionMarkerRequest.newEditCollectionMarkerRequest(AppHarness.context(), marker(app, "p5").getId(),
                    "Ends the night right.", null, null, m -> { }, null);
            AppHarness.settle();
        }
    }

    /** Opens the photo strip, taps its first cell and picks the gallery's photo. */
    static void attachGalleryPhoto(AppHarness app) throws IOException {
        // The photo's URI comes from AppHarness and is handed back as the picker's result data.
        Uri photo = AppHarness.galleryPhoto();
        app.click(R.id.action_choose_photo);
        // Tapping the first cell of the photo strip starts the outside picker, answered on the
        // next line.
        app.click(R.id.imageview);
        app.answer(Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The place screen shows the one photo the server has for the place, in its header and on its tip. */
    static void showsOnePhoto(Activity place) {
        // Exactly one page in the header pager, and a drawable in the tip's photo view.
        assertEquals(1, ((ViewPager) place.findViewById(R.id.photo_viewpager)).getAdapter().getCount());
        assertNotNull(((ImageView) place.findViewById(R.id.tip_photo)).getDrawable());
    }

    /** The server holds the gallery's photo (64 by 48) at this address. */
    static void storesThePhoto(AppHarness app, String url) {
        // The ImageRequest has max sizes of 0 and 0, so it does not scale, and the sizes compared
        // are the stored image's own.
        Bitmap stored = app.ask(l -> new ImageRequest(url, l, 0, 0, Bitmap.Config.ARGB_8888, null));
        assertEquals(64, stored.getWidth());
        assertEquals(48, stored.getHeight());
    }

    /** The marker of the place on Date Night, dev's map, as the server holds it. */
    static UserCollectionMarker marker(AppHarness app, String placeId) {
        // Fetches all markers of m4 and keeps the last one whose place id matches, or null if none
        // does.
        UserCollectionMarker found = null;
        List<UserCollectionMarker> markers = app.ask(l -> UserCollectionMarkersRequest.newCollectionMarkersRequest(
                AppHarness.context(), "m4", true, l, null));
        for (UserCollectionMarker marker : markers) {
            found = marker.mBusiness.getId().equals(placeId) ? marker : found;
        }
        return found;
    }
}
