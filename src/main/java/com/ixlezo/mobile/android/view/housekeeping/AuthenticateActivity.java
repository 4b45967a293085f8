package com.ixlezo.mobile.android.view.housekeeping;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.dialog.WaitSpinnerDialog;
import com.ixlezo.mobile.android.model.ThirdParty;
import com.ixlezo.mobile.android.model.ThirdPartyUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.thirdparty.GoogleProxy;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyProxy;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Sign in or sign up: the sign-in buttons (sign up, log in, skip), then the account buttons
 * (Facebook, Google, e-mail) for either, then the login form for e-mail. A Facebook or Google
 * account that no Ixlezo account is linked to goes on to registration, prefilled with it. Ends
 * with RESULT_OK once a user is signed in.
 */
public class AuthenticateActivity extends ToolbarActivity implements View.OnClickListener,
        SigninButtonsFragment.VisibilityListener, AccountButtonsFragment.Listener, LoginFormFragment.Listener {

    private static final String ARG_IS_UPSELL = "is_upsell";
    private static final String ARG_SHOW_REGISTRATION = "show_registration";
    private static final String ARG_SHOW_LOGIN = "show_login";

    private static final int REQUEST_CODE_REGISTER = 1;

    /**
     * Opened from a sign-up upsell; registration reports it so.
     */
    private boolean mIsUpsell;

    private GoogleProxy mGoogleProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);

        mIsUpsell = getIntent().getBooleanExtra(ARG_IS_UPSELL, false);

        mGoogleProxy = new GoogleProxy(this, mGoogleCallbacks);
        mGoogleProxy.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_LOGIN);

            // The upsell asks straight for sign-up or log-in buttons.
            Fragment fragment;
            if (getIntent().getBooleanExtra(ARG_SHOW_REGISTRATION, false)) {
                fragment = newAccountButtonsFragment(R.id.create_account_button);
            } else if (getIntent().getBooleanExtra(ARG_SHOW_LOGIN, false)) {
                fragment = newAccountButtonsFragment(R.id.login_button);
            } else {
                fragment = new SigninButtonsFragment();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }

    /**
     * The fragments report to this activity, also when they are made again after a restart.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SigninButtonsFragment) {
            ((SigninButtonsFragment) fragment).setOnButtonClickListener(this);
            ((SigninButtonsFragment) fragment).setVisibilityListener(this);
        } else if (fragment instanceof AccountButtonsFragment) {
            ((AccountButtonsFragment) fragment).setListener(this);
        } else if (fragment instanceof LoginFormFragment) {
            ((LoginFormFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleProxy.onResume();
    }

    @Override
    protected void onPause() {
        mGoogleProxy.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mGoogleProxy.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleProxy.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleProxy.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGoogleProxy.onActivityResult(requestCode, resultCode, data);

        // Registration signed the new user in.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private static AccountButtonsFragment newAccountButtonsFragment(int buttonMode) {
        AccountButtonsFragment fragment = new AccountButtonsFragment();
        fragment.setButtonLabels(buttonMode);
        return fragment;
    }

    /**
     * Shows the next step; back returns to this one.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .addToBackStack(null)
                .commit();
    }

    /* Sign-in buttons */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account_button:
                AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_LOGIN_CREATE_ACCOUNT);
                showFragment(newAccountButtonsFragment(R.id.create_account_button));
                break;
            case R.id.login_button:
                AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_LOGIN_LOGIN);
                showFragment(newAccountButtonsFragment(R.id.login_button));
                break;
            case R.id.skip_button:
                AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_LOGIN_SKIP);
                finish();
                break;
        }
    }

    /**
     * The sign-in buttons stand on their own, without the toolbar.
     */
    @Override
    public void onShow(SigninButtonsFragment fragment) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onHide(SigninButtonsFragment fragment) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /* Account buttons */

    @Override
    public void onFacebookGraphResponse(JSONObject object, GraphResponse response) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (object == null || accessToken == null) {
            onThirdPartyFailed(ThirdParty.FACEBOOK);
            return;
        }
        AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_LOGIN_FACEBOOK);
        loginThirdParty(new ThirdPartyUser(accessToken.getToken(), object));
    }

    @Override
    public void loginGoogleClick() {
        connectGoogle();
    }

    @Override
    public void registerGoogleClick() {
        connectGoogle();
    }

    @Override
    public void loginIxlezoClick() {
        showFragment(new LoginFormFragment());
    }

    @Override
    public void registerIxlezoClick() {
        AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_CREATE_ACCOUNT_EMAIL);
        startRegistration(null);
    }

    /* Login form */

    @Override
    public void onLoginSubmitButtonClick(final String username, String password) {
        if (TextUtils.isEmpty(username.trim()) || TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.error_all_fields_required))
                    .setTitle(getString(R.string.error_validation_failed))
                    .setPositiveButton(getString(R.string.acknowledgment), null)
                    .create()
                    .show();
            return;
        }

        CommonUtils.hideSoftKeyboard(this);
        WaitSpinnerDialog.showSpinner(this);
        UserRequest request = UserRequest.newLoginRequest(this, username.trim(), password,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        WaitSpinnerDialog.dismiss();
                        // The login form offers it again next time.
                        SharedPrefUtils.putString(PreferenceManager.getDefaultSharedPreferences(AuthenticateActivity.this).edit(),
                                Pref.USERNAME, username.trim()).apply();
                        onSignedIn(user);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WaitSpinnerDialog.dismiss();
                        showError(error);
                    }
                });
        VolleyManager.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onForgotPasswordClick() {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /* Signing in */

    private void connectGoogle() {
        AnalyticsManager.trackEvent(this, AnalyticsManager.EVENT_LOGIN, AnalyticsManager.ACTION_LOGIN_GOOGLE);
        AccountButtonsFragment fragment = getAccountButtonsFragment();
        if (fragment != null) {
            fragment.setGoogleLoading(true);
        }
        mGoogleProxy.activate(true, mGoogleCallbacks);
    }

    /**
     * Signs in with the third-party account; one that no user is linked to goes on to
     * registration.
     */
    private void loginThirdParty(final ThirdPartyUser thirdPartyUser) {
        UserRequest request = UserRequest.newThirdPartyLoginRequest(this, thirdPartyUser.mThirdParty,
                thirdPartyUser.mId, thirdPartyUser.mToken,
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        setThirdPartyLoading(thirdPartyUser.mThirdParty, false);
                        onSignedIn(user);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setThirdPartyLoading(thirdPartyUser.mThirdParty, false);
                        if (VolleyErrorUtils.isStatusCode(404, error)) {
                            startRegistration(thirdPartyUser);
                        } else {
                            showError(error);
                        }
                    }
                });
        VolleyManager.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Registration, prefilled from a third-party account when there is one.
     */
    private void startRegistration(ThirdPartyUser thirdPartyUser) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(RegisterActivity.ARG_IS_UPSELL, mIsUpsell);
        if (thirdPartyUser != null) {
            intent.putExtra(RegisterActivity.ARG_IS_FACEBOOK, thirdPartyUser.mThirdParty == ThirdParty.FACEBOOK);
            intent.putExtra(RegisterActivity.ARG_IS_GOOGLE, thirdPartyUser.mThirdParty == ThirdParty.GOOGLE);
            intent.putExtra(IntentUtils.EXTRA_THIRD_PARTY_USER, thirdPartyUser);
        }
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    final void onSignedIn(User user) {
        if (user != null) {
            SessionManager.getInstance(this).setCurrentUser(user);
            setResult(RESULT_OK);
            finish();
        }
    }

    final void onThirdPartyFailed(ThirdParty thirdParty) {
        setThirdPartyLoading(thirdParty, false);
        Toast.makeText(this, thirdParty == ThirdParty.FACEBOOK ? R.string.error_couldnt_connect_facebook
                : R.string.error_couldnt_connect_google, Toast.LENGTH_LONG).show();
    }

    private void setThirdPartyLoading(ThirdParty thirdParty, boolean loading) {
        AccountButtonsFragment fragment = getAccountButtonsFragment();
        if (fragment != null) {
            if (thirdParty == ThirdParty.FACEBOOK) {
                fragment.setFacebookLoading(loading);
            } else {
                fragment.setGoogleLoading(loading);
            }
        }
    }

    private AccountButtonsFragment getAccountButtonsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        return fragment instanceof AccountButtonsFragment ? (AccountButtonsFragment) fragment : null;
    }

    /**
     * Answers can come after the screen was left; no dialog is shown then.
     */
    final void showError(VolleyError error) {
        if (!isFinishing() && !isDestroyed()) {
            VolleyErrorDialog.showErrorDialog(this, error);
        }
    }

    private final ThirdPartyProxy.OnDataListener mGoogleOnDataListener = new ThirdPartyProxy.OnDataListener() {
        @Override
        public void onData(ThirdPartyProxy proxy, Map<String, Object> data) {
            final String token = (String) data.get("token");
            final String email = (String) data.get("accountName");
            final Person person = (Person) data.get("currentPerson");
            if (person != null && token != null) {
                loginThirdParty(new ThirdPartyUser(token, person, email));
            } else {
                onThirdPartyFailed(ThirdParty.GOOGLE);
            }
        }

        @Override
        public void onError(ThirdPartyProxy proxy, Map<String, Object> data) {
            onThirdPartyFailed(ThirdParty.GOOGLE);
        }
    };

    private final GoogleProxy.Callbacks mGoogleCallbacks = new GoogleProxy.SimpleCallbacks() {
        @Override
        public void onPreBuild(GoogleApiClient.Builder builder) {
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
        }

        @Override
        public void onConnected(GoogleProxy proxy, Bundle connectionHint) {
            proxy.requestData(Arrays.asList("token", "currentPerson", "accountName"), mGoogleOnDataListener);
        }

        /**
         * A failure the user can resolve (signing in to Google) is left to the proxy.
         */
        @Override
        public boolean onFailed(GoogleProxy proxy, boolean resolvable, ConnectionResult result) {
            if (!resolvable) {
                onThirdPartyFailed(ThirdParty.GOOGLE);
            }
            return false;
        }
    };
}
