package com.ixlezo.mobile.android.view.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.ThirdParty;
import com.ixlezo.mobile.android.model.ThirdPartyUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.preference.SupportPreferenceFragment;
import com.ixlezo.mobile.android.preference.SwitchPreferenceEx;
import com.ixlezo.mobile.android.thirdparty.GoogleProxy;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyProxy;
import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.Plus;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hosts PreferencesFragment, whose switches link or unlink the current user's Facebook and Google
 * accounts.
 */
public class ThirdPartyPreferencesActivity extends ToolbarActivity {
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. When savedInstanceState is non-null the
        // restored fragment is looked up instead.
        if (savedInstanceState == null) {
            mFragment = PreferencesFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, mFragment, null)
                    .commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.pref_third_party_activity_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment before the superclass sees them. Nothing is forwarded while
        // mFragment is null.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switch states start from the current user's stored ids. Toggling a switch sends an
     * add-third-party request for that provider.
     */
    public static class PreferencesFragment extends SupportPreferenceFragment
                                            implements Preference.OnPreferenceClickListener {
        Preference fbPreference, googlePreference;
        User user;

        private GoogleProxy mGoogleProxy;
        private CallbackManager mCallbackManager;
        private Set<ThirdPartyProxy> mThirdPartyProxySet;

        public static PreferencesFragment newInstance() { return new PreferencesFragment(); }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            addPreferencesFromResource(R.xml.preferences_third_party);

            this.fbPreference = findPreference(Pref.CONNECT_FACEBOOK.getKey());
            this.googlePreference = findPreference(Pref.CONNECT_GOOGLE.getKey());
            this.user = SessionManager.getInstance(getActivity().getApplicationContext())
                    .getCurrentUser();

            // A missing user, a null id and an empty id all count as not connected.
            final String fbId = user == null ? null : user.getFacebookId();
            final String googleId = user == null ? null : user.getGoogleId();
            setFbPreference(fbId != null && !fbId.isEmpty());
            setGooglePreference(googleId != null && !googleId.isEmpty());

            // The set is sized by the number of ThirdParty values, but only the Google proxy is
            // added. Every lifecycle loop below therefore reaches just that one proxy.
            mThirdPartyProxySet = new HashSet<>(ThirdParty.values().length);

            mGoogleProxy = new GoogleProxy(getActivity(), new GoogleConnectCallbacks());
            mThirdPartyProxySet.add(mGoogleProxy);

            // Each proxy receives the same saved state the fragment received.
            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onCreate(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();

            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onResume();

            // Click listeners exist only while resumed, and onPause removes them first, so no
            // click is handled while paused.
            setOnPreferenceClickListeners(this);
        }

        @Override
        public void onPause() {
            setOnPreferenceClickListeners(null);

            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onPause();

            super.onPause();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onSaveInstanceState(outState);
        }

        @Override
        public void onStop() {
            super.onStop();

            // The argument is the same object processThirdPartyUser sets as the request tag.
            VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);

            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            for (ThirdPartyProxy proxy : mThirdPartyProxySet)
                proxy.onActivityResult(requestCode, resultCode, data);

            // This stays null until the first Facebook switch-on, so earlier results go only to
            // the proxies.
            if (mCallbackManager != null)
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (Pref.fromKey(preference.getKey())) {
                case CONNECT_FACEBOOK:
                    // The switch state is read at click time; true means the user is turning the
                    // connection on.
                    if (isSetToTrue(preference)) {
                        final LoginManager loginManager = LoginManager.getInstance();
                        if (mCallbackManager == null) {
                            // Created once and reused on later clicks, so onActivityResult keeps
                            // feeding the same instance.
                            mCallbackManager = CallbackManager.Factory.create();
                        }
                        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                FacebookUtils.executeGetUserRequest(new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            com.facebook.GraphResponse response) {
                                        // The token is read from the current access token when the
                                        // user request completes. The switch is set on without
                                        // waiting for the server's reply.
                                        processThirdPartyUser(new ThirdPartyUser(AccessToken
                                                .getCurrentAccessToken().getToken(), object));
                                        setFbPreference(true);
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled or failed login leaves the switch off.
                                setFbPreference(false);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                setFbPreference(false);
                            }
                        });
                        // The callback is registered before login starts with
                        // FacebookUtils.FACEBOOK_READ_PERMISSIONS.
                        loginManager.logInWithReadPermissions(this, FacebookUtils.FACEBOOK_READ_PERMISSIONS);
                    } else {
                        // Turning the switch off sends the same add request, with an empty id and
                        // token for this provider.
                        processThirdPartyUser(new ThirdPartyUser(ThirdParty.FACEBOOK, "", ""));
                    }
                    return true;
                case CONNECT_GOOGLE:
                    if (isSetToTrue(preference)) {
                        // The click result comes from activate. Account data arrives later through
                        // GoogleConnectCallbacks.onConnected.
                        return mGoogleProxy.activate(true, new GoogleConnectCallbacks());
                    } else {
                        processThirdPartyUser(new ThirdPartyUser(ThirdParty.GOOGLE, "", ""));
                    }
                    return true;
                default:
                    // Keys other than the two connect keys are reported as unhandled.
                    return false;
            }
        }

        /**
         * A preference that is not a SwitchPreferenceEx always counts as off.
         */
        public boolean isSetToTrue(Preference preference) {
            if (preference instanceof SwitchPreferenceEx) {
                return ((SwitchPreferenceEx) preference).isChecked();
            }
            return false;
        }

        public void setOnPreferenceClickListeners(Preference.OnPreferenceClickListener listener) {
            fbPreference.setOnPreferenceClickListener(listener);
            googlePreference.setOnPreferenceClickListener(listener);
        }

        /**
         * Does nothing unless the preference is a SwitchPreferenceEx; the same holds for the
         * Google setter.
         */
        public void setFbPreference(boolean checked) {
            if (fbPreference instanceof SwitchPreferenceEx) {
                ((SwitchPreferenceEx) fbPreference).setChecked(checked);
            }
        }

        public void setGooglePreference(boolean checked) {
            if (googlePreference instanceof SwitchPreferenceEx) {
                ((SwitchPreferenceEx) googlePreference).setChecked(checked);
            }
        }

        final void processThirdPartyUser(final ThirdPartyUser thirdPartyUser) {
            final FragmentActivity activity = getActivity();
            // When the fragment is detached or has no activity, no request is built or queued.
            if (isAdded() && activity != null) {
                final UserRequest request =
                        UserRequest.newAddThirdPartyRequest(
                                activity,
                                user.getId(),
                                thirdPartyUser.mId,
                                thirdPartyUser.mThirdParty.toString(),
                                thirdPartyUser.mToken,
                                new Response.Listener<User>() {

                                    @Override
                                    public void onResponse(User response) {
                                        // On success only the session user's credentials are
                                        // replaced. The token is then stored under the provider's
                                        // preference key, which for a disconnect stores the empty
                                        // string.
                                        SessionManager.getInstance(getActivity())
                                                .getCurrentUser()
                                                .mThirdPartyCredentials =
                                                        response.getThirdPartyCredentials();
                                        SharedPrefUtils.putString(PreferenceManager
                                                        .getDefaultSharedPreferences(activity)
                                                        .edit(),
                                                thirdPartyUser.mThirdParty.mPreference,
                                                thirdPartyUser.mToken)
                                                .apply();
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        String errorMsg = error.getLocalizedMessage();
                                        // Example: the message "timeout" becomes " timeout" and is
                                        // appended to the toast text. A null message becomes "
                                        // null", which the check below clears.
                                        errorMsg = " " + errorMsg;
                                        // no message available: show the plain error text only
                                        if (errorMsg.equalsIgnoreCase(" null")) {
                                            errorMsg = "";
                                        }

                                        // Any provider other than Facebook gets the Google
                                        // message.
                                        if (thirdPartyUser.mThirdParty == ThirdParty.FACEBOOK) {
                                            setFbPreference("".equals(thirdPartyUser.mId));
                                            Toast.makeText(activity, getString(R.string
                                                                    .error_couldnt_connect_facebook)
                                                            + errorMsg,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        } else {
                                            setGooglePreference("".equals(thirdPartyUser.mId));
                                            Toast.makeText(activity, getString(R.string
                                                                    .error_couldnt_connect_google)
                                                            + errorMsg,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                });
                // The tag is this fragment, the same object passed in onStop.
                request.setTag(this);
                VolleyManager.getInstance(activity).getRequestQueue().add(request);
            }
        }

        private final ThirdPartyProxy.OnDataListener mGoogleOnDataListener
                = new ThirdPartyProxy.OnDataListener() {
            @Override
            public void onData(ThirdPartyProxy proxy, Map<String, Object> data) {
                // These keys match the list requested in onConnected. A value of another type
                // makes the cast throw. Nothing is sent when currentPerson is absent.
                final String token = (String) data.get("token");
                final String email = (String) data.get("accountName");
                final Person plusPerson = (Person) data.get("currentPerson");
                if (plusPerson != null) {
                    processThirdPartyUser(new ThirdPartyUser(token, plusPerson, email));
                }
            }

            // Errors from the data request show a toast and turn the switch off.
            @Override
            public void onError(ThirdPartyProxy proxy, Map<String, Object> data) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.error_couldnt_connect_google), Toast.LENGTH_LONG)
                        .show();
                setGooglePreference(false);
            }
        };

        private class GoogleConnectCallbacks implements GoogleProxy.Callbacks {

            @Override
            public void onPreBuild(GoogleApiClient.Builder builder) {
                builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
            }

            @Override
            public void onConnected(GoogleProxy proxy, Bundle bundle) {
                proxy.requestData(Arrays.asList("token", "currentPerson", "accountName"),
                        mGoogleOnDataListener);
            }

            @Override
            public void onDisconnected(GoogleProxy proxy) {}

            @Override
            public boolean onFailed(GoogleProxy proxy, boolean retry, ConnectionResult result) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.error_couldnt_connect_google), Toast.LENGTH_LONG)
                        .show();
                setGooglePreference(false);
                // After showing the toast and turning the switch off, this always returns false.
                return false;
            }
        }
    }
}
