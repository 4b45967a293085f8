/*
 * Drives the settings screen's e-mail and password dialogs for a newly signed-up account. Each
 * outcome is checked on screen or against the server. The success case proves the change by
 * logging in with the new address and password through a direct login request, then comparing
 * account ids. The two refusal cases check that the dialog shows the matching error text. Dialog
 * buttons and rows are found by their string resources, so the checks follow the app's own
 * wording.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Change the e-mail address and the password in the settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailPasswordJobTest {

    @Test
    public void changesEmailAndPassword() {
        AppHarness app = new AppHarness();
        // The id is kept so the later login can be shown to reach this same account, not another
        // one.
        String id = app.signUp("Cora", "Quill", "corapass1").getId();
        Activity settings = app.start(new Intent(AppHarness.context(), MainPreferencesActivity.class));
        app.clickText(settings.getString(R.string.pref_change_email_title));
        app.type(R.id.edittext_email, "cora.q@fernhaven.example");
        app.clickText(settings.getString(android.R.string.ok));
        app.clickText(settings.getString(R.string.pref_change_password_title));
        app.type(R.id.edittext_oldpassword, "corapass1");
        app.type(R.id.edittext_newpassword, "corapass2");
        app.type(R.id.edittext_newpassword_confirm, "corapass2");
        app.clickText(settings.getString(android.R.string.ok));

        assertEquals(settings.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        // The new address and password sign the account in.
        User signedIn = app.ask(l -> UserRequest.newLoginRequest(AppHarness.context(), "cora.q@fernhaven.example",
                "corapass2", l, null));
        assertEquals(id, signedIn.getId());
    }

    @Test
    public void takenEmailIsRefused() {
        AppHarness app = new AppHarness();
        app.signUp("Cora", "Quill", "corapass1");
        Activity settings = app.start(new Intent(AppHarness.context(), MainPreferencesActivity.class));
        app.clickText(settings.getString(R.string.pref_change_email_title));
        // The address is read from the seeded user data, so the refused address is one that
        // already exists without writing it into the test.
        app.type(R.id.edittext_email, AppHarness.seed("users", "username", "ana").get("email").getAsString());
        app.clickText(settings.getString(android.R.string.ok));

        assertTrue(app.shown().contains(settings.getString(R.string.error_email_address_exists)));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        AppHarness app = new AppHarness();
        app.signUp("Cora", "Quill", "corapass1");
        Activity settings = app.start(new Intent(AppHarness.context(), MainPreferencesActivity.class));
        app.clickText(settings.getString(R.string.pref_change_password_title));
        // Only the current password is wrong; the new one and its confirmation match. The refusal
        // can therefore only come from the current-password check.
        app.type(R.id.edittext_oldpassword, "corapass9");
        app.type(R.id.edittext_newpassword, "corapass2");
        app.type(R.id.edittext_newpassword_confirm, "corapass2");
        app.clickText(settings.getString(android.R.string.ok));

        assertTrue(app.shown().contains(settings.getString(R.string.error_old_password_wrong)));
        // No toast at all shows that the refused change never reported success.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
