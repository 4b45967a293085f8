/*
 * Covers adding a place to one of the signed-in user's maps from the place screen, through the
 * picker and the tip writer, with a mention and a gallery photo. Results are checked on screen and
 * on the server through WriteTipJobTest helpers, and the marker made is deleted afterward. Other
 * tests cover three cases. A map that already holds the place only shows a toast. A new map made
 * from the picker goes straight to its tip. A space typed after a mention word must not close the
 * writer.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkerRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.ChooseMentionActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a place to one of my maps, with a tip that mentions a friend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for the whole place screen
public class AddToMapJobTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded for real
    public void addsThePlaceToTheChosenMapWithATipMentioningAFriend() throws Exception {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        // Place p12 must not be on the chosen map yet; the finally block removes its marker from
        // map m4, so the test can run again.
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p12"));
        assertTrue(app.click(R.id.add_button) instanceof ChooseCollectionActivity);
        assertTrue(app.clickText("Date Night") instanceof WriteTipActivity);
        app.type(R.id.tip_field, "Cocoa by the fire with");
        assertTrue(app.click(R.id.action_add_mention) instanceof ChooseMentionActivity);
        app.clickText("Chloe Lindqvist");
        // Attaches the 64 by 48 gallery photo that storesThePhoto later expects on the server;
        // native graphics mode lets it decode.
        WriteTipJobTest.attachGalleryPhoto(app);
        try {
            Activity back = app.click(R.id.action_post);
            assertTrue(back instanceof PlaceDetailActivity);
            assertTrue(AppHarness.texts(back).contains("Date Night"));
            // The server holds the tip with the mention, which links to Chloe, and the photo.
            UserCollectionMarker marker = WriteTipJobTest.marker(app, "p12");
            Spanned tip = marker.mNote.getLinkedStory(AppHarness.context());
            // The stored text is the typed words, then the mention's name, then one trailing
            // space.
            assertEquals("Cocoa by the fire with Chloe Lindqvist ", tip.toString());
            // The first URL span is the mention, and it links to the user page built for id u3.
            assertEquals(IntentUtils.getUserURI(AppHarness.context(), "u3").toString(),
                    tip.getSpans(0, tip.length(), URLSpan.class)[0].getURL());
            WriteTipJobTest.storesThePhoto(app, marker.getImageUrl());

            // Restarting the place screen reloads it, so the map name, the tip and a single photo
            // must show there too.
            Activity place = app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p12"));
            assertTrue(AppHarness.texts(place).containsAll(Arrays.asList("Date Night", "Cocoa by the fire with Chloe Lindqvist")));
            WriteTipJobTest.showsOnePhoto(place);
        } finally {
            // Deletes by map m4 and place p12, the pair this test added.
            app.request(UserCollectionMarkerRequest.deleteMarkerRequest(AppHarness.context(), "m4", "p12", null, null));
        }
    }

    @Test
    public void aMapThatHoldsThePlaceAlreadyIsNotChosenAgain() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p5"));
        app.click(R.id.add_button);
        // Picking a map that already holds p5 stays on the picker and shows the already-added
        // toast instead of opening the tip writer.
        assertTrue(app.clickText("Date Night") instanceof ChooseCollectionActivity);
        assertEquals(AppHarness.context().getString(R.string.content_creation_already_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewMapMadeInThePickerGoesOnToItsTip() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p12"));
        Activity picker = app.click(R.id.add_button);
        Activity edit = app.clickText("New map");
        assertTrue(edit instanceof CollectionEditActivity);
        app.type(R.id.name, "Rainy Day");
        // Saving the new map goes on to the tip writer, whose text names the new map.
        Activity tip = app.menu(R.id.action_save);
        try {
            assertTrue(tip instanceof WriteTipActivity);
            assertTrue(AppHarness.texts(tip).contains("has been added to Rainy Day"));
            // The picker must still be open beneath the writer, not finishing.
            assertFalse("the map picker closed under the tip", picker.isFinishing());
        } finally {
            // The new map's id comes from the edit screen's result intent, so the map is deleted
            // even if a check above fails.
            app.request(UserCollectionRequest.newDeleteRequest(AppHarness.context(),
                    shadowOf(edit).getResultIntent().getStringExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID), null, null));
        }
    }

    @Test
    public void aSpaceAfterAMentionWordKeepsTheTipWriterOpen() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.start(IntentUtils.getPlaceIntent(AppHarness.context(), "p12"));
        app.click(R.id.add_button);
        Activity tip = app.clickText("Date Night");
        app.type(R.id.tip_field, "Cocoa with @chloe");
        ((EditText) tip.findViewById(R.id.tip_field)).append(" ");
        // After the space, the front activity must still be the tip writer.
        assertTrue(app.follow() instanceof WriteTipActivity);
    }
}
