/*
 * Checks what app.launch brings up at start. A first start shows the auth screen, and skipping it
 * reaches the main map with a stored config and no soft-update fragment. A saved session signs the
 * user in again after the in-memory user is dropped. Update versions raised in the server's config
 * bring up the soft-update fragment, or the hard-update screen.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Launch, restore the session, load the config, forced and soft update. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {

    @Test
    public void firstStartOffersSignInThenReachesTheMapWithTheConfig() {
        AppHarness app = new AppHarness();
        // launch(null) starts without a link, and with no session it must land on
        // AuthenticateActivity.
        assertTrue(app.launch(null) instanceof AuthenticateActivity);
        Activity main = app.click(R.id.skip_button);

        assertTrue(main instanceof MainActivity);
        // By the time the map shows, the config must have been loaded and saved to the config
        // preferences.
        Config config = SharedPrefUtils.getConfig(SharedPrefUtils.getConfigSharedPreferences(main));
        assertNotNull(config);
        // No softUpgrade fragment is present, so the seeded versions raise no update prompt.
        assertNull(((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("softUpgrade"));
    }

    @Test
    public void storedTokenSignsTheUserInAgain() {
        AppHarness app = new AppHarness();
        String id = app.signIn("ben").getId();
        // Only the current user is dropped, so the next launch must restore the same id from what
        // was kept.
        app.forgetCurrentUser();

        assertTrue(app.launch(null) instanceof MainActivity);
        assertEquals(id, SessionManager.getInstance(AppHarness.context()).getCurrentUser().getId());
    }

    @Test
    public void configDemandingAnUpdate() {
        AppHarness app = new AppHarness();
        // The harness server's config object is edited in place, so both versions are saved first
        // and restored in finally for later tests.
        JsonObject config = AppHarness.server().config();
        String hard = config.get("hard_update_version").getAsString();
        String soft = config.get("soft_update_version").getAsString();
        try {
            config.addProperty("soft_update_version", "9.0.0");
            app.launch(null);
            AppCompatActivity main = (AppCompatActivity) app.click(R.id.skip_button);
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("softUpgrade"));

            // After the hard version is raised, a second, new harness is launched and must stop at
            // HardUpdateActivity.
            config.addProperty("hard_update_version", "9.0.0");
            assertTrue(new AppHarness().launch(null) instanceof HardUpdateActivity);
        } finally {
            config.addProperty("hard_update_version", hard);
            config.addProperty("soft_update_version", soft);
        }
    }
}
