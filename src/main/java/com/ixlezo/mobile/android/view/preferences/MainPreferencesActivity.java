/*
 * Shows a settings screen that hosts one preference fragment in the activity's frame layout. The
 * fragment loads the account entries only when SessionManager has a current user, and routes each
 * entry's tap by its key: most taps open another activity, two open dialog fragments, and sign-out
 * sends a logout request through Volley. Whether that request succeeds or fails, onSignedOut
 * clears the session user and finishes the activity with RESULT_OK, so the caller can react to the
 * sign-out.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.devsettings.DeveloperSettingsActivity;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.preference.SupportPreferenceFragment;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.housekeeping.EditProfileActivity;

/**
 * The settings: the signed-in user's profile, e-mail, password, notifications and connected
 * accounts, and signing out; in development builds also the developer settings. Ends with
 * RESULT_OK after signing out.
 */
public class MainPreferencesActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);

        // After a configuration change, the fragment manager restores the fragment by itself, so
        // adding it again here would stack a second copy in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_layout, PreferencesFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The title is set only after super.onPostCreate has run.
        setTitle(R.string.settings);
    }

    /**
     * The account entries show only while a user is signed in (every one of them needs the user).
     */
    public static class PreferencesFragment extends SupportPreferenceFragment
                                            implements Preference.OnPreferenceClickListener {
        /**
         * These keys must equal the android:key values in the preference XML resources; they are
         * used both to find the entries and to dispatch their taps.
         */
        private static final String KEY_EDIT_PROFILE = "edit_profile";
        private static final String KEY_CHANGE_EMAIL = "change_email";
        private static final String KEY_CHANGE_PASSWORD = "change_password";
        private static final String KEY_NOTIFICATIONS = "notification_settings";
        private static final String KEY_CONNECTED_ACCOUNTS = "connected_accounts";
        private static final String KEY_SIGN_OUT = "sign_out";
        private static final String KEY_DEVELOPER_SETTINGS = "developer_settings";

        /**
         * Request codes passed to the two dialogs so that their results can be told apart.
         */
        private static final int REQUEST_CODE_CHANGE_EMAIL = 1;
        private static final int REQUEST_CODE_CHANGE_PASSWORD = 2;

        public static PreferencesFragment newInstance() { return new PreferencesFragment(); }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // With no signed-in user, none of the account entries is added, and
            // setOnPreferenceClickListener is not called for their keys.
            if (SessionManager.getInstance(getActivity()).getCurrentUser() != null) {
                addPreferencesFromResource(R.xml.preferences_main);
                setOnPreferenceClickListener(KEY_EDIT_PROFILE);
                setOnPreferenceClickListener(KEY_CHANGE_EMAIL);
                setOnPreferenceClickListener(KEY_CHANGE_PASSWORD);
                setOnPreferenceClickListener(KEY_NOTIFICATIONS);
                setOnPreferenceClickListener(KEY_CONNECTED_ACCOUNTS);
                setOnPreferenceClickListener(KEY_SIGN_OUT);
            }
            if ("release".equals("development")) {
                addPreferencesFromResource(R.xml.preferences_developer);
                setOnPreferenceClickListener(KEY_DEVELOPER_SETTINGS);
            }
        }

        /**
         * The key must belong to a resource that has already been added; otherwise findPreference
         * returns null and this line throws.
         */
        private void setOnPreferenceClickListener(String key) {
            findPreference(key).setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Activity activity = getActivity();
            // Returning true marks the tap as handled; the default case returns false for any
            // other key, leaving the tap to the platform's normal handling.
            switch (preference.getKey()) {
                case KEY_EDIT_PROFILE:
                    startActivity(new Intent(activity, EditProfileActivity.class));
                    return true;
                case KEY_CHANGE_EMAIL:
                    // The fragment itself and the request code are handed to the dialog, which is
                    // shown under its own tag.
                    ChangeEmailDialogFragment.newInstance(this, REQUEST_CODE_CHANGE_EMAIL)
                            .show(getFragmentManager(), ChangeEmailDialogFragment.FRAGMENT_TAG);
                    return true;
                case KEY_CHANGE_PASSWORD:
                    ChangePasswordDialogFragment.newInstance(this, REQUEST_CODE_CHANGE_PASSWORD)
                            .show(getFragmentManager(), ChangePasswordDialogFragment.FRAGMENT_TAG);
                    return true;
                case KEY_NOTIFICATIONS:
                    startActivity(new Intent(activity, NotificationSettingsActivity.class));
                    return true;
                case KEY_CONNECTED_ACCOUNTS:
                    startActivity(new Intent(activity, ThirdPartyPreferencesActivity.class));
                    return true;
                case KEY_SIGN_OUT:
                    // The entry is disabled before the request is sent so that repeated taps
                    // cannot queue several logout requests; it is never re-enabled because
                    // sign-out ends by finishing the activity.
                    preference.setEnabled(false);
                    signOut();
                    return true;
                case KEY_DEVELOPER_SETTINGS:
                    startActivity(new Intent(activity, DeveloperSettingsActivity.class));
                    return true;
                default:
                    return false;
            }
        }

        /**
         * The server ends the token first (the request carries it); the user is signed out here
         * whatever it answers.
         */
        private void signOut() {
            // The application context is captured because the Volley callbacks may run after the
            // fragment has been detached, when getActivity() would return null.
            final Context context = getActivity().getApplicationContext();
            UserRequest request = UserRequest.newLogoutRequest(context, new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                    onSignedOut(context);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogEx.d("Logout request failed", error);
                    onSignedOut(context);
                }
            });
            // Queuing the request starts it; both the success and the error listener lead to
            // onSignedOut, so the user is signed out locally even if the network call fails.
            VolleyManager.getInstance(context).getRequestQueue().add(request);
        }

        /**
         * The session is cleared first, so the sign-out takes effect even when the fragment is no
         * longer attached and there is no activity to finish.
         */
        final void onSignedOut(Context context) {
            SessionManager.getInstance(context).setCurrentUser(null);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
