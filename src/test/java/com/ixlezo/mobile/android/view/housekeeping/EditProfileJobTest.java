/*
 * Covers editing the signed-in profile from the preferences screen. One test saves a bio, a city
 * and a cropped gallery photo as the cover, then reloads the user from the server to check each
 * field. The other enters a username that already belongs to a seeded account and expects the
 * username-exists error. openEditProfile signs up a new account first, so each test edits a user
 * no other test shares.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.view.preferences.MainPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit my profile, with a cover photo from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    /**
     * Signs up with the fixed last name Rook and a password made from the lower-cased first name
     * plus pass1 (Tess gives tesspass1). It then opens settings, clicks the edit entry by its
     * localized title and returns the editor activity.
     */
    private static Activity openEditProfile(AppHarness app, String firstName) {
        app.signUp(firstName, "Rook", firstName.toLowerCase() + "pass1");
        Activity settings = app.start(new Intent(AppHarness.context(), MainPreferencesActivity.class));
        return app.clickText(settings.getString(R.string.edit_user_title));
    }

    @Test
    public void savesProfileAndCoverPhoto() throws Exception {
        AppHarness app = new AppHarness();
        // Gallery reads need the storage permission granted before the photo picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri photo = AppHarness.galleryPhoto();
        Activity edit = openEditProfile(app, "Tess");
        app.type(R.id.bio, "Bridges at dawn.");
        app.type(R.id.city, "Fernhaven");
        app.click(R.id.pick_coverphoto);
        app.clickText(edit.getString(R.string.pref_avatar_select_photo));
        // app.answer returns RESULT_OK to the picker with the Uri of the photo that
        // AppHarness.galleryPhoto placed in the gallery.
        app.answer(Activity.RESULT_OK, new Intent().setData(photo));
        // The crop screen that follows the pick must be confirmed before the profile is saved.
        app.click(R.id.bt_crop);
        app.menu(R.id.action_save);

        // Success is read from the latest toast, and then the stored user is fetched by the
        // session's id to check the server's copy.
        assertEquals(edit.getString(R.string.pref_saved_changes), ShadowToast.getTextOfLatestToast());
        String id = com.ixlezo.mobile.android.app.SessionManager.getInstance(edit).getCurrentUser().getId();
        User stored = app.ask(l -> UserRequest.newGetRequest(AppHarness.context(), id, l, null));
        assertEquals("Bridges at dawn.", stored.mBio);
        assertEquals("Fernhaven", stored.mCity);
        // Only the presence of a cover URL is checked, not its value.
        assertNotNull(stored.mPostcardUrl);
    }

    @Test
    public void takenUsernameIsRefused() {
        AppHarness app = new AppHarness();
        Activity edit = openEditProfile(app, "Ulla");
        app.type(R.id.username, "ben");
        app.menu(R.id.action_save);

        // The refusal is looked for among all shown texts, by its localized string.
        assertTrue(app.shown().contains(edit.getString(R.string.error_username_exists)));
    }
}
