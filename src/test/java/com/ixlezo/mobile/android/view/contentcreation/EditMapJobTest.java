/*
 * Exercises map editing through the edit screen. One test creates, renames and deletes a map, and
 * another takes a cover photo with a camera activity registered for the test. A third invites
 * editors, who accept or decline from the news tab, then leave or are removed. The private helpers
 * build the news-tab intent, fetch a map from the server, and turn its editors into a string of
 * usernames in order, which the assertions compare. The invite test switches the signed-in user
 * between steps and deletes the map as its creator in finally.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.CollectionActivity;
import com.ixlezo.mobile.android.view.StreamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Create, edit or delete a map; invite editors, who accept or decline, leave or are removed. */
@RunWith(RobolectricTestRunner.class)
public class EditMapJobTest {

    @Test
    public void createEditAndDeleteAMap() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        // No map id is given, so saving this screen creates a map.
        Activity edit = app.start(CollectionEditActivity.getIntent(AppHarness.context(), null, false, true));
        ((EditText) edit.findViewById(R.id.name)).setText("Rainy Day");
        ((EditText) edit.findViewById(R.id.description)).setText("Indoors only.");
        Activity map = app.menu(R.id.action_save);

        assertTrue(map instanceof CollectionActivity);
        assertTrue(AppHarness.texts(map).contains("Indoors only."));
        // The new map's id is the last path segment of the map screen's intent data, used for the
        // server fetches.
        String id = map.getIntent().getData().getLastPathSegment();
        ((EditText) app.click(R.id.action_follow).findViewById(R.id.name)).setText("Rainy Days");
        app.menu(R.id.action_save);
        assertTrue(AppHarness.texts(map).contains("Rainy Days"));
        // map(app, id) fetches from the server, so the rename is checked there as well as on
        // screen.
        assertEquals("Rainy Days", map(app, id).getName());

        app.click(R.id.action_follow);
        app.click(R.id.action_delete);
        app.clickText("OK");
        assertTrue(map.isFinishing());
        // After deletion the fetch gives null.
        assertNull(map(app, id));
    }

    @Test
    public void coverPhotoTakenWithTheCamera() throws Exception {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        // Registers an activity for the capture intent so the click has somewhere to go;
        // app.outside then holds the intent the app sent.
        AppHarness.install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "org.example.camera.CaptureActivity");
        Robolectric.setupContentProvider(AppHarness.GalleryMedia.class, MediaStore.AUTHORITY);
        Activity edit = app.start(CollectionEditActivity.getIntent(AppHarness.context(), null, false, true));
        app.click(R.id.add_button);

        // The camera writes its photo where the app asked it to.
        Uri output = app.outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: it writes an 80 by 60 PNG to the path the app passed, then
        // answers RESULT_OK with no data, so the app must read the photo from that path.
        try (OutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.answer(Activity.RESULT_OK, null);

        Bitmap cover = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.cover_image)).getDrawable()).getBitmap();
        // The cover must be 80 by 60, the size written above, which shows it was decoded from that
        // file.
        assertEquals(80, cover.getWidth());
        assertEquals(60, cover.getHeight());
    }

    @Test
    public void invitedEditorsAcceptOrDeclineLeaveOrAreRemoved() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        UserCollection created = app.ask(l -> UserCollectionRequest.newSaveRequest(AppHarness.context(), null,
                "Bridges", "", 0, null, false, l, null));
        String id = created.getId();
        try {
            app.start(IntentUtils.getCollectionIntent(AppHarness.context(), id));
            app.click(R.id.action_follow);
            app.clickText("Add friends");
            app.clickText("Ben Okafor");
            app.clickText("Chloe Lindqvist");
            app.clickText("Devraj Patel");
            app.pressBack();
            // Saving sends the invitations to the three picked users.
            app.menu(R.id.action_save);

            // Each invitee signs in and answers from the news tab: two accept and one declines.
            app.signIn("chloe");
            app.start(news());
            app.clickText("Accept");
            app.signIn("dev");
            app.start(news());
            app.clickText("Decline");
            app.signIn("ben");
            app.start(news());
            app.clickText("Accept");
            // Editors come back with the owner first, then those who accepted, in the order they
            // accepted; the one who declined is absent.
            assertEquals("[ana, chloe, ben]", editors(map(app, id)));

            app.signIn("chloe");
            app.start(IntentUtils.getCollectionIntent(AppHarness.context(), id));
            app.click(R.id.action_follow);
            app.clickText("Leave map");
            // Leaving takes effect once confirmed, with no save.
            app.clickText("OK");
            assertEquals("[ana, ben]", editors(map(app, id)));

            app.signIn("ana");
            app.start(IntentUtils.getCollectionIntent(AppHarness.context(), id));
            app.click(R.id.action_follow);
            app.clickText("REMOVE");
            app.clickText("OK");
            // Removing an editor takes effect only after the owner saves the edit screen.
            app.menu(R.id.action_save);
            assertEquals("[ana]", editors(map(app, id)));
        } finally {
            // Signs back in as the creator before deleting, because a failure may leave another
            // user signed in.
            app.signIn("ana");
            app.request(UserCollectionRequest.newDeleteRequest(AppHarness.context(), id, null, null));
        }
    }

    /**
     * Intent for the stream screen opened on its news tab, where invitations are answered.
     */
    private static Intent news() {
        return new Intent(AppHarness.context(), StreamActivity.class).putExtra(StreamActivity.EXTRA_SELECTED_TAB,
                StreamActivity.NEWS_TAB);
    }

    /**
     * Fetches the map by id through ask, which returns what the listener got.
     */
    private static UserCollection map(AppHarness app, String id) {
        return app.ask(l -> UserCollectionRequest.newGetRequest(AppHarness.context(), id, false, l, null));
    }

    /**
     * Usernames in the order of mEditors, joined by List.toString, for example [a, b].
     */
    private static String editors(UserCollection map) {
        List<String> names = new ArrayList<>();
        for (User editor : map.mEditors) {
            names.add(editor.mUsername);
        }
        return names.toString();
    }
}
