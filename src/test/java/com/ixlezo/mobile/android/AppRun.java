package com.ixlezo.mobile.android;

import android.app.Activity;
import android.net.Uri;

import com.ixlezo.mobile.android.view.housekeeping.AuthenticateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): `mvn -B test -Dtest=AppRun [-Dapp.user=ana] [-Dapp.link=ixlezo://business/p1]`.
 * Starts the app from its launcher against the stub backend (skipping the sign-in a first start offers), prints the activity on top and the texts on its
 * screen, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppHarness app = new AppHarness();
        String user = System.getProperty("app.user");
        if (user != null && !user.isEmpty()) {
            app.signIn(user);
        }
        String link = System.getProperty("app.link");
        Activity top = app.launch(link == null || link.isEmpty() ? null : Uri.parse(link));
        if (top instanceof AuthenticateActivity) {
            // A first start offers sign-in; the run goes on as a user who skips it.
            System.out.println("Activity: " + top.getClass().getName() + " (skipped)");
            top = app.click(R.id.skip_button);
        }
        System.out.println("Activity: " + top.getClass().getName());
        for (String text : AppHarness.texts(top)) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + AppHarness.screenshot(top, "screen").getAbsolutePath());
    }
}
