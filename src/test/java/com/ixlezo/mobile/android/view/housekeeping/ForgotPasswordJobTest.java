/*
 * Opens the password reset form through the login path and submits an entry with the keyboard
 * action. It expects the sent confirmation for a known account and the server-error message for an
 * unknown address.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    /**
     * Goes from the auth screen through login and the e-mail sign-in choice, then returns the
     * reset activity that the forgot-password click opens.
     */
    private static Activity openForm(AppHarness app) {
        app.start(new Intent(AppHarness.context(), AuthenticateActivity.class));
        app.click(R.id.login_button);
        app.click(R.id.signin_ixlezo);
        return app.click(R.id.forgot_password);
    }

    @Test
    public void resetMailIsSent() {
        AppHarness app = new AppHarness();
        Activity forgot = openForm(app);
        app.type(R.id.username, "chloe");
        // The form is submitted by the field's IME action, not by a button.
        app.pressAction(R.id.username);

        // The list of shown texts is the assertion message, so a failure shows what was on screen
        // instead.
        assertTrue(app.shown().toString(),
                app.shown().contains(forgot.getString(R.string.forgot_password_sent)));
        // Dismissing the confirmation must finish the reset activity.
        app.click(R.id.button);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void unknownAccountIsReported() {
        AppHarness app = new AppHarness();
        Activity forgot = openForm(app);
        app.type(R.id.username, "nobody.here@fernhaven.example");
        app.pressAction(R.id.username);

        // An unknown address gets the generic server-error string, not a separate not-found
        // message.
        assertTrue(app.shown().contains(forgot.getString(R.string.error_message_server_error)));
    }
}
