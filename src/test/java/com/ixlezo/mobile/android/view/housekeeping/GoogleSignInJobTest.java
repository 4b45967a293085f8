/*
 * Runs the same flows as the Facebook test for Google sign-in, taking the account from the
 * stub.google.id, name and email properties. A new id leads through registration with a form
 * filled from the account and signs the new user in. An id and email copied from a seeded user
 * sign that user in directly. The properties are set before the harness is built and removed after
 * each test.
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

/** Sign in or sign up with Google (the stand-in account set in stub.google.*). */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInJobTest {

    @After
    public void forgetGoogleAccount() {
        // System properties are shared by the whole JVM, so all three keys are removed to keep one
        // test's account out of the next.
        for (String key : new String[]{"id", "name", "email"}) {
            System.clearProperty("stub.google." + key);
        }
    }

    @Test
    public void newGoogleAccountSignsUp() {
        System.setProperty("stub.google.id", "g-6160");
        System.setProperty("stub.google.name", "Gwen Tally");
        System.setProperty("stub.google.email", "gwen.tally@fernhaven.example");
        AppHarness app = new AppHarness();
        Activity auth = app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.create_account_button);
        // On the create-account path, the Google button opens RegisterActivity instead of signing
        // in.
        Activity register = app.click(R.id.signin_google_plus);

        assertTrue(register instanceof RegisterActivity);
        // The first and last name come from splitting the name property, and the email is shown as
        // given.
        assertTrue(app.shown().containsAll(java.util.Arrays.asList("Gwen", "Tally", "gwen.tally@fernhaven.example")));
        app.type(R.id.register_password, "gwenpass1");
        app.menu(R.id.action_save);

        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        User user = SessionManager.getInstance(AppHarness.context()).getCurrentUser();
        assertEquals("gwen.tally@fernhaven.example", user.mEmail);
        // The session user keeps the Google id passed in through the id property.
        assertEquals("g-6160", user.getGoogleId());
    }

    @Test
    public void linkedGoogleAccountSignsIn() {
        // Both the id and the email are copied from the seeded row for ben, so the account matches
        // that user.
        com.google.gson.JsonObject ben = AppHarness.seed("users", "username", "ben");
        System.setProperty("stub.google.id", ben.get("google_id").getAsString());
        System.setProperty("stub.google.name", "Ben Okafor");
        System.setProperty("stub.google.email", ben.get("email").getAsString());
        AppHarness app = new AppHarness();
        Activity auth = app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.login_button);
        app.click(R.id.signin_google_plus);

        assertTrue(auth.isFinishing());
        assertEquals("ben", SessionManager.getInstance(AppHarness.context()).getCurrentUser().mUsername);
    }
}
