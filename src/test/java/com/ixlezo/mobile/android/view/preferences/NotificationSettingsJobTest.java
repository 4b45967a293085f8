/*
 * Turns on one push notification in the settings and checks that it reaches the server. The row is
 * found by matching each list row's title against a string resource. Its phone button is clicked
 * and the save menu item is used. The stored settings are then fetched by user id and searched for
 * an enabled entry with the same title.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.NotificationSettings;
import com.ixlezo.mobile.android.model.UserSettings;
import com.ixlezo.mobile.android.model.request.UserSettingsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Choose the push and e-mail notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsJobTest {

    @Test
    public void turnedOnNotificationIsSaved() {
        AppHarness app = new AppHarness();
        String id = app.signUp("Nell", "Quill", "nellpass1").getId();
        Activity settings = app.start(new Intent(AppHarness.context(), MainPreferencesActivity.class));
        Activity screen = app.clickText(settings.getString(R.string.notification_settings_title));
        // Push notifications of comments on my maps are off at first; the row's phone button turns them on.
        String title = screen.getString(R.string.notification_settings_collection_comment_title);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.recycler_view);
        NotificationSettingsView row = null;
        // Only rows laid out in the recycler view are visited. If the wanted row is not among
        // them, row stays null and the assertion below throws a NullPointerException.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((NotificationSettingsView) rows.getChildAt(i)).mData.getTitle(screen).equals(title)) {
                row = (NotificationSettingsView) rows.getChildAt(i);
            }
        }
        // Checking that it starts off ensures the click below turns it on, not off.
        assertFalse(row.mData.isNotificationEnabled());
        row.mPhoneButton.performClick();
        app.menu(R.id.action_save);

        assertEquals(screen.getString(R.string.pref_saved_changes), ShadowToast.getTextOfLatestToast());
        UserSettings stored = app.ask(l -> UserSettingsRequest.newGetRequest(AppHarness.context(), id, l, null));
        // pushOn stays null unless a matching entry is enabled. The final equality therefore fails
        // both when the entry is missing and when it is still off.
        String pushOn = null;
        for (NotificationSettings setting : stored.mNotificationSettings) {
            if (setting.getTitle(screen).equals(title) && setting.isNotificationEnabled()) {
                pushOn = title;
            }
        }
        assertEquals(title, pushOn);
    }
}
