/*
 * Checks two drawer buttons shown on the friend finder screen. The help button opens a sheet whose
 * e-mail item sends a SENDTO intent, and the beta button starts a VIEW intent for the opt-in url.
 * The buttons sit under the nav_trends and nav_explore ids, so each test asserts the label before
 * clicking.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and feedback from the drawer, and joining the beta. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackJobTest {

    @Test
    public void drawerHelpOffersToWriteToTheTeam() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        Activity screen = app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
        // The help entry is looked up by the nav_trends id, so the label check guards against that
        // id belonging to another button.
        Button help = (Button) screen.findViewById(R.id.nav_trends);
        assertEquals("Help and feedback", help.getText().toString());
        help.performClick();
        AppHarness.settle();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(app.shown().contains("Rate the app"));
        app.clickText("Send us an e-mail");
        // The intent sent by the e-mail item is read back through app.outside.
        Intent mail = app.outside;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For the SENDTO uri, the scheme-specific part is the address, which is compared with the
        // string resource.
        assertEquals(screen.getString(R.string.feedback_email_address), mail.getData().getSchemeSpecificPart());
        // The subject carries the app's version name, so a version change breaks this assertion.
        assertEquals("Feedback on Ixlezo for Android 3.7.3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // After the e-mail is sent, the sheet must be dismissed while the screen stays open.
        assertTrue(!sheet.isShowing() && !screen.isFinishing());
    }

    @Test
    public void drawerBetaButtonOpensTheBetaSignUp() {
        AppHarness app = new AppHarness();
        app.signIn("ana");
        Activity screen = app.start(new Intent(AppHarness.context(), FriendFinderActivity.class));
        Button beta = (Button) screen.findViewById(R.id.nav_explore);
        assertEquals("Join the beta", beta.getText().toString());
        beta.performClick();

        // getNextStartedActivity returns the intent the click started, which must be a VIEW of the
        // beta opt-in url.
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(screen.getString(R.string.beta_optin_url), link.getDataString());
    }
}
