/*
 * Connects and disconnects two third-party accounts from the settings screen, with the accounts'
 * details set as stub.* system properties. After each connect row is tapped, the user is fetched
 * from the server by id to check that both account ids were stored. Tapping the first row again
 * must clear its id.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Activity;
import android.content.Intent;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Connect Facebook and Google accounts (the stand-in accounts set in stub.*) in the settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectAccountsJobTest {

    @After
    public void forgetAccounts() {
        // System properties outlive a single test in the same JVM. All five keys are therefore
        // cleared after every test, including a failed one.
        for (String key : new String[]{"facebook.id", "facebook.name", "google.id", "google.name", "google.email"}) {
            System.clearProperty("stub." + key);
        }
    }

    @Test
    public void connectsAndDisconnectsAccounts() {
        AppHarness app = new AppHarness();
        String id = app.signUp("Lev", "Quill", "levpass1").getId();
        // The properties are set before the settings screen starts, so they are in place by the
        // time a connect row is tapped.
        System.setProperty("stub.facebook.id", "fb-7170");
        System.setProperty("stub.facebook.name", "Lev Quill");
        System.setProperty("stub.google.id", "g-7180");
        System.setProperty("stub.google.name", "Lev Quill");
        System.setProperty("stub.google.email", "lev.quill@gmail.example");
        Activity settings = app.start(new Intent(AppHarness.context(), MainPreferencesActivity.class));
        app.clickText(settings.getString(R.string.pref_third_party_activity_title));
        app.clickText(settings.getString(R.string.pref_connect_facebook));
        app.clickText(settings.getString(R.string.pref_connect_google));

        User stored = stored(app, id);
        assertEquals("fb-7170", stored.getFacebookId());
        assertEquals("g-7180", stored.getGoogleId());
        // A second tap on a connected row disconnects it. The user is fetched again because stored
        // is the earlier copy.
        app.clickText(settings.getString(R.string.pref_connect_facebook));
        assertNull(stored(app, id).getFacebookId());
    }

    private static User stored(AppHarness app, String id) {
        return app.ask(l -> UserRequest.newGetRequest(AppHarness.context(), id, l, null));
    }
}
