/*
 * Registers a new e-mail account through the auth screens. One test adds an avatar picked from the
 * gallery and cropped, saves, then reloads the user from the server to check the email and the
 * avatar URL. The other reuses a seeded user's email and expects the form to stay open with the
 * in-use message. openRegistration and fillIn give both tests the same path and form values.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register an account with an e-mail address, with a picture from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /**
     * Returns the auth activity, not the form, because the tests check that the auth activity
     * finishes with a result.
     */
    private static Activity openRegistration(AppHarness app) {
        Activity auth = app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.create_account_button);
        app.click(R.id.signin_ixlezo);
        return auth;
    }

    /**
     * Fills all four fields with a fixed name and password; only the email varies, so the
     * duplicate test differs by that one value.
     */
    private static void fillIn(AppHarness app, String email) {
        app.type(R.id.register_first_name, "Ida");
        app.type(R.id.register_last_name, "Vale");
        app.type(R.id.register_email, email);
        app.type(R.id.register_password, "idapass1");
    }

    @Test
    public void registersWithAvatarFromTheGallery() throws Exception {
        AppHarness app = new AppHarness();
        // The storage permission is granted before the picker so the gallery photo can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri photo = AppHarness.galleryPhoto();
        Activity auth = openRegistration(app);
        app.click(R.id.user_avatar);
        // The avatar chooser is answered with the gallery Uri, and the crop is confirmed before
        // the form is filled.
        app.clickText("Choose a photo");
        app.answer(Activity.RESULT_OK, new Intent().setData(photo));
        app.click(R.id.bt_crop);
        fillIn(app, "ida.vale@fernhaven.example");
        app.menu(R.id.action_save);

        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        User user = SessionManager.getInstance(AppHarness.context()).getCurrentUser();
        // The user is fetched by the session user's id, so the checks read the server's record.
        User stored = app.ask(l -> UserRequest.newGetRequest(AppHarness.context(), user.getId(), l, null));
        assertEquals("ida.vale@fernhaven.example", stored.mEmail);
        assertNotNull(stored.mAvatarUrl);
    }

    @Test
    public void emailInUseIsRefused() {
        AppHarness app = new AppHarness();
        openRegistration(app);
        // The register form is the top activity once openRegistration returns.
        Activity register = app.top();
        fillIn(app, AppHarness.seed("users", "username", "chloe").get("email").getAsString());
        app.menu(R.id.action_save);

        assertFalse(register.isFinishing());
        // The shown texts are the assertion message, to see what appeared instead of the in-use
        // text.
        assertTrue(app.shown().toString(), app.shown().contains("An account with this e-mail address exists"));
    }
}
