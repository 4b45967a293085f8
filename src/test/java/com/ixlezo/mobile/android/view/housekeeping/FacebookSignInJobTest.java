/*
 * Runs the Facebook branch of the sign-in screens, taking the account from the stub.facebook.id,
 * name and email system properties. An unknown id leads to the register form filled from that
 * account. An id linked to a seeded user signs that user in directly. The properties are set
 * before AppHarness is built, and they are cleared after each test because system properties
 * outlive a single test.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in or sign up with Facebook (the stand-in account set in stub.facebook.*). */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInJobTest {

    @After
    public void forgetFacebookAccount() {
        // All three keys are cleared even when a test set only some of them, so no test sees
        // another test's account.
        for (String key : new String[]{"id", "name", "email"}) {
            System.clearProperty("stub.facebook." + key);
        }
    }

    @Test
    public void newFacebookAccountSignsUp() {
        System.setProperty("stub.facebook.id", "fb-5150");
        System.setProperty("stub.facebook.name", "Finn Hale");
        System.setProperty("stub.facebook.email", "finn.hale@fernhaven.example");
        AppHarness app = new AppHarness();
        Activity auth = app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.create_account_button);
        // On the create-account path, the Facebook button leads to the register activity instead
        // of signing in.
        Activity register = app.click(R.id.signin_facebook);

        assertTrue(register instanceof RegisterActivity);
        // The name property shows up split into first and last name, and the email is copied, so
        // only a password has to be typed.
        assertTrue(app.shown().containsAll(java.util.Arrays.asList("Finn", "Hale", "finn.hale@fernhaven.example")));
        app.type(R.id.register_password, "finnpass1");
        app.menu(R.id.action_save);

        assertTrue(auth.isFinishing());
        // The auth activity finishes with RESULT_OK, and the session user carries both the email
        // and the Facebook id.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        User user = SessionManager.getInstance(AppHarness.context()).getCurrentUser();
        assertEquals("finn.hale@fernhaven.example", user.mEmail);
        assertEquals("fb-5150", user.getFacebookId());
    }

    @Test
    public void linkedFacebookAccountSignsIn() {
        // The id is copied from the seeded user row found by username ana, which makes the account
        // a linked one; no email property is set here.
        System.setProperty("stub.facebook.id", AppHarness.seed("users", "username", "ana").get("facebook_id").getAsString());
        System.setProperty("stub.facebook.name", "Ana Reyes");
        AppHarness app = new AppHarness();
        Activity auth = app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.login_button);
        app.click(R.id.signin_facebook);

        assertTrue(auth.isFinishing());
        assertEquals("ana", SessionManager.getInstance(AppHarness.context()).getCurrentUser().mUsername);
    }
}
