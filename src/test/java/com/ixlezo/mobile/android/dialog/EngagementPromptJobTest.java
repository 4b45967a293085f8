/*
 * Drives the app through AppHarness as a user would, starting a screen, clicking views or text and
 * reading the text shown, to check when an upsell or the review prompt appears and where its
 * buttons lead. Signed-in state comes from signIn before the first screen starts. The signed-out
 * session count is written to the config preferences before launch.
 */
package com.ixlezo.mobile.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.view.StreamActivity;
import com.ixlezo.mobile.android.view.housekeeping.AuthenticateActivity;
import com.ixlezo.mobile.android.view.main.MainActivity;
import com.ixlezo.mobile.android.view.offline.OfflinePackageActivity;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Engagement prompts: the sign-up upsell before a member-only screen and on signed-out sessions, the review prompt. */
@RunWith(RobolectricTestRunner.class)
public class EngagementPromptJobTest {

    @Test
    public void signedOutUserIsAskedToSignUpBeforeTheStream() {
        AppHarness app = new AppHarness();
        Activity offline = app.start(new Intent(AppHarness.context(), OfflinePackageActivity.class));
        // The notifications tab leads to the stream, which is for members, so a signed-out user is
        // expected to get the upsell with the stream's subtitle instead.
        app.click(R.id.nav_notifications);
        assertTrue(app.shown().contains(offline.getString(R.string.logged_out_upsell_subtitle_stream)));
        Activity auth = app.clickText(offline.getString(R.string.dialog_upsell_register));

        assertTrue(auth instanceof AuthenticateActivity);
        assertTrue(app.shown().contains(auth.getString(R.string.signin_register_ixlezo)));
    }

    @Test
    public void memberGoesToTheStreamAndIsAskedForAReview() {
        AppHarness app = new AppHarness();
        app.signIn("chloe");
        app.start(new Intent(AppHarness.context(), OfflinePackageActivity.class));
        Activity stream = app.click(R.id.nav_notifications);
        assertTrue(stream instanceof StreamActivity);
        // Answering yes to both review questions is expected to send the user out to the store
        // link and mark the prompt as answered, so shouldShow then returns false and the prompt
        // text is no longer shown.
        app.clickText(stream.getString(R.string.review_upsell_enjoying_ixlezo_positive));
        app.clickText(stream.getString(R.string.review_upsell_leave_rating_positive));

        // app.outside is the intent that left the app; its data must be the store deep link from
        // resources.
        assertEquals(Uri.parse(stream.getString(R.string.google_play_deep_link)), app.outside.getData());
        assertFalse(ReviewUpsellUtils.shouldShow(stream));
        assertFalse(app.shown().contains(stream.getString(R.string.review_upsell_enjoying_ixlezo)));
    }

    @Test
    public void fourthSignedOutSessionIsAskedToSignUp() {
        AppHarness app = new AppHarness();
        // Three signed-out sessions came before.
        SharedPrefUtils.putInt(SharedPrefUtils.getConfigSharedPreferences(AppHarness.context()).edit(),
                Pref.NUM_UNREGISTERED_SESSIONS, 3).apply();
        // Launching with no link opens the main screen, and with the stored count this is the
        // fourth signed-out session, which the test expects to bring up the register upsell.
        Activity main = app.launch(null);

        assertTrue(main instanceof MainActivity);
        // What's new shows over it; back closes that.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(app.shown().contains(main.getString(R.string.upsell_title_register)));
    }
}
