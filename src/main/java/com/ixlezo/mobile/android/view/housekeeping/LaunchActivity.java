package com.ixlezo.mobile.android.view.housekeeping;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.TrackedActionBarActivity;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.ConfigRequest;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;
import com.ixlezo.mobile.android.view.main.MainActivity;

/**
 * The launcher, also opened by push notifications and links. It signs the user of the stored token
 * in again and asks for a new config, offers to sign in on a first start, and then hands the
 * intent it was opened with to the main screen.
 */
public class LaunchActivity extends TrackedActionBarActivity {

    private static final int REQUEST_CODE_AUTHENTICATE = 1;

    private static final String STATE_KEY_AUTHENTICATING = "authenticating";

    /**
     * Whether the sign-in screen is open; its result leads on to the main screen.
     */
    private boolean mAuthenticating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_AUTHENTICATING)) {
            mAuthenticating = true;
            return;
        }

        if (savedInstanceState == null) {
            requestConfig(getApplicationContext());
        }

        final String token = SharedPrefUtils.getString(PreferenceManager.getDefaultSharedPreferences(this),
                Pref.IXLEZO_TOKEN, null);
        if (SessionManager.getInstance(this).getCurrentUser() == null && !TextUtils.isEmpty(token)) {
            restoreUser(token);
        } else {
            onSessionRestored();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_KEY_AUTHENTICATING, mAuthenticating);
    }

    /**
     * The config is stored for the screens that start later and announced to those showing
     * already; it doesn't hold up the start. When it can't be had, the stored one stays.
     */
    private static void requestConfig(final Context context) {
        ConfigRequest request = ConfigRequest.newGetRequest(context, new Response.Listener<Config>() {
            @Override
            public void onResponse(Config config) {
                if (config != null) {
                    SharedPrefUtils.putConfig(SharedPrefUtils.getConfigSharedPreferences(context).edit(), config).apply();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(IntentUtils.getConfigLoadedIntent(config));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogEx.d("Config request failed", error);
            }
        });
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Signs in with the stored token. A token the server refuses signs the user out; when the
     * server can't be reached, the user cached at the last sign-in stays signed in.
     */
    private void restoreUser(final String token) {
        UserRequest request = UserRequest.newLoginWithTokenRequest(this, token, new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                if (user != null) {
                    if (TextUtils.isEmpty(user.mIxlezoToken)) {
                        user.mIxlezoToken = token;
                    }
                    SessionManager.getInstance(LaunchActivity.this).setCurrentUser(user);
                }
                onSessionRestored();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SessionManager sessionManager = SessionManager.getInstance(LaunchActivity.this);
                if (VolleyErrorUtils.isStatusCode(401, error) || VolleyErrorUtils.isStatusCode(403, error)) {
                    sessionManager.setCurrentUser(null);
                } else {
                    User cachedUser = sessionManager.getCachedAuthUser();
                    if (cachedUser != null) {
                        cachedUser.mIxlezoToken = token;
                        sessionManager.setCurrentUser(cachedUser);
                    }
                }
                onSessionRestored();
            }
        });
        VolleyManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * On a first start (no one signed in, never used signed out) from the launcher and online,
     * sign-in is offered first; it may be skipped.
     */
    final void onSessionRestored() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        SharedPreferences configPreferences = SharedPrefUtils.getConfigSharedPreferences(this);
        boolean firstStart = SessionManager.getInstance(this).getCurrentUser() == null
                && SharedPrefUtils.getInt(configPreferences, Pref.NUM_UNREGISTERED_SESSIONS, 0) == 0;
        if (firstStart && getIntent().getData() == null && NetworkConnectivity.getInstance().isOnline()) {
            mAuthenticating = true;
            startActivityForResult(new Intent(this, AuthenticateActivity.class), REQUEST_CODE_AUTHENTICATE);
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signed in or not, the main screen follows.
        if (requestCode == REQUEST_CODE_AUTHENTICATE) {
            mAuthenticating = false;
            startMainActivity();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The main screen opens the link or push this was started with.
        intent.putExtra(MainActivity.EXTRA_RECEIVED_INTENT, getIntent());
        startActivity(intent);
        finish();
    }
}
