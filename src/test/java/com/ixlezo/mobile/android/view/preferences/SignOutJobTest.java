/*
 * Signs in, opens the settings from a screen with the navigation drawer, signs out, and checks
 * that the session is gone on the phone and on the server. The token from sign-in is kept and
 * later offered in a token login, which must end in an error. It also checks that the
 * developer-settings row is absent from the settings shown.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.view.offline.OfflinePackageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign out in the settings. Developer settings: the release build's settings don't offer them,
 * and nothing else opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    @Test
    public void signOutEndsTheSession() {
        AppHarness app = new AppHarness();
        String token = app.signIn("chloe").mIxlezoToken;
        // The offline-packages screen serves only as a screen with the drawer. Its sign-in row is
        // hidden while someone is signed in.
        Activity drawerScreen = app.start(new Intent(AppHarness.context(), OfflinePackageActivity.class));
        assertEquals(View.GONE, drawerScreen.findViewById(R.id.nav_login).getVisibility());
        Activity settings = app.click(R.id.nav_settings);
        assertTrue(settings instanceof MainPreferencesActivity);
        assertFalse(app.shown().contains(settings.getString(R.string.pref_developer_settings)));
        app.clickText(settings.getString(R.string.pref_sign_out));

        assertTrue(settings.isFinishing());
        assertNull(SessionManager.getInstance(AppHarness.context()).getCurrentUser());
        // Back on the drawer's screen, which offers to sign in again; the server no longer takes the token.
        assertEquals(drawerScreen, app.top());
        assertEquals(View.VISIBLE, drawerScreen.findViewById(R.id.nav_login).getVisibility());
        // A one-slot array lets the lambda record the error, since a captured local must be
        // effectively final. The success listener is null.
        final VolleyError[] refused = new VolleyError[1];
        app.request(UserRequest.newLoginWithTokenRequest(AppHarness.context(), token, null, error -> refused[0] = error));
        assertNotNull(refused[0]);
    }
}
