/*
 * Signs in with an e-mail address or a username and a password on the auth screen's e-mail path.
 * Correct details finish the auth activity with RESULT_OK, set the session user, and leave the
 * used login name on the next form. A wrong password keeps the auth activity open, leaves no
 * current user and shows the error text.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with e-mail or username and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    /**
     * Returns the auth activity so callers can check whether it finished and with what result.
     */
    private static Activity openLoginForm(AppHarness app) {
        Activity auth = app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.login_button);
        app.click(R.id.signin_ixlezo);
        return auth;
    }

    @Test
    public void signsInWithEmailAndPassword() {
        AppHarness app = new AppHarness();
        Activity auth = openLoginForm(app);
        // This test signs in with the email and the wrong-password test uses the username, so both
        // kinds of login name are covered.
        app.type(R.id.username, "ana@fernhaven.example");
        app.type(R.id.password, "anapass1");
        app.click(R.id.login_submit_button);

        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("ana", SessionManager.getInstance(AppHarness.context()).getCurrentUser().mUsername);
        // The next login form offers the name again.
        new AppHarness();
        openLoginForm(app);
        assertTrue(app.shown().contains("ana@fernhaven.example"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        AppHarness app = new AppHarness();
        Activity auth = openLoginForm(app);
        app.type(R.id.username, "ana");
        app.type(R.id.password, "anapass2");
        app.click(R.id.login_submit_button);

        assertFalse(auth.isFinishing());
        // A refused login must leave no current user in the session.
        assertNull(SessionManager.getInstance(AppHarness.context()).getCurrentUser());
        assertTrue(app.shown().toString(), app.shown().contains("Wrong username or password"));
    }
}
