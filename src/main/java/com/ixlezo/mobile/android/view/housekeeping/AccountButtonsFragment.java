/*
 * Shows three sign-in buttons (Facebook, Google and Ixlezo) whose labels switch between login and
 * registration wording according to a mode id, and passes clicks on to a Listener supplied by the
 * host. The host sets the mode with setButtonLabels and the listener with setListener. The mode is
 * kept in a field and in the saved-state bundle, so the labels can be applied again once the views
 * exist and the fragment is attached. Facebook sign-in runs inside the fragment: it shows a
 * progress bar, starts the SDK login, then fetches the user and hands the graph result to the
 * listener. The Google and Ixlezo clicks only notify the listener.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public class AccountButtonsFragment extends Fragment implements View.OnClickListener {

    private Button         mLoginIxlezoButton;
    private Button         mLoginFacebookButton;
    private Button         mLoginGoogleButton;
    private ProgressBar    mFacebookProgressBar;
    private ProgressBar    mGoogleProgressBar;
    private CallbackManager mCallbackManager;
    /**
     * Holds a view id, either R.id.login_button or R.id.create_account_button. Any other value
     * leaves the labels untouched, and onClick treats it as registration.
     */
    private int            mButtonMode;
    /**
     * True only between onAttach and onDetach, so that setButtonLabels calls getString only while
     * a context is available.
     */
    private boolean        mIsAttached = false;
    /**
     * While this is null, onClick ignores every click, including Facebook.
     */
    Listener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account_buttons, container, false);

        mFacebookProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_facebook);
        mLoginFacebookButton = (Button) view.findViewById(R.id.signin_facebook);
        GraphicsUtils.setSelectableItemBackground(mLoginFacebookButton);

        mGoogleProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_google);
        mLoginGoogleButton = (Button) view.findViewById(R.id.signin_google_plus);
        GraphicsUtils.setSelectableItemBackground(mLoginGoogleButton);

        mLoginIxlezoButton = (Button) view.findViewById(R.id.signin_ixlezo);
        GraphicsUtils.setSelectableItemBackground(mLoginIxlezoButton);

        mLoginIxlezoButton.setOnClickListener(this);
        mLoginGoogleButton.setOnClickListener(this);
        mLoginFacebookButton.setOnClickListener(this);

        // setButtonLabels also stores the mode, so a restored mode replaces whatever the field
        // held. Because the buttons now exist, the labels are applied here.
        if (savedInstanceState != null && savedInstanceState.containsKey("mode")) {
            setButtonLabels(savedInstanceState.getInt("mode"));
        }
        else {
            setButtonLabels(mButtonMode);
        }
        return view;
    }

    private void loginFacebook() {
        LoginManager loginManager = LoginManager.getInstance();

        // Created once and reused, because onActivityResult needs this same manager to forward the
        // login result.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        loginManager.registerCallback(mCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                FacebookUtils.executeGetUserRequest(new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        // Runs after the user request completes. It receives the user JSON and the
                        // raw response, whether or not the request succeeded.
                        mListener.onFacebookGraphResponse(user, response);
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                LogEx.d("Facebook login failed", exception.getMessage());
            }
        });
        // Passing the fragment sends the login result back through this fragment's
        // onActivityResult.
        loginManager.logInWithReadPermissions(AccountButtonsFragment.this, FacebookUtils.FACEBOOK_READ_PERMISSIONS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mIsAttached = true;
        // On first creation this runs before onCreateView, so the buttons are null and only the
        // mode is stored. onCreateView then applies the labels.
        setButtonLabels(mButtonMode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null) {
            // Lets the SDK deliver the login outcome to the callback registered in loginFacebook.
            // Before the first Facebook click the manager is null and results pass through
            // unhandled.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isAttached() {
        return mIsAttached;
    }

    public void setButtonLabels(int buttonMode) {
        mButtonMode = buttonMode;
        // Only the Ixlezo button is checked, because onCreateView assigns all three buttons
        // together. A mode set before the view exists is still stored and applied later.
        if (isAttached() && mLoginIxlezoButton != null) {
            if (buttonMode == R.id.login_button) {
                mLoginFacebookButton.setText(getString(R.string.signin_authenticate_facebook));
                mLoginGoogleButton.setText(getString(R.string.signin_authenticate_google));
                mLoginIxlezoButton.setText(getString(R.string.signin_authenticate_ixlezo));
            }
            else if (buttonMode == R.id.create_account_button) {
                mLoginFacebookButton.setText(getString(R.string.signin_register_facebook));
                mLoginGoogleButton.setText(getString(R.string.signin_register_google));
                mLoginIxlezoButton.setText(getString(R.string.signin_register_ixlezo));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreateView.
        outState.putInt("mode", mButtonMode);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.signin_facebook:
                    setFacebookLoading(true);
                    loginFacebook();
                    break;
                case R.id.signin_google_plus:
                    // For example, with mode create_account_button this branch calls
                    // registerGoogleClick instead.
                    if (mButtonMode == R.id.login_button) {
                        mListener.loginGoogleClick();
                    } else {
                        mListener.registerGoogleClick();
                    }
                    break;
                case R.id.signin_ixlezo:
                    if (mButtonMode == R.id.login_button) {
                        mListener.loginIxlezoClick();
                    } else {
                        mListener.registerIxlezoClick();
                    }
                    break;
            }
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onFacebookGraphResponse(JSONObject object, GraphResponse response);
        void loginGoogleClick();
        void registerGoogleClick();
        void loginIxlezoClick();
        void registerIxlezoClick();
    }

    public void setFacebookLoading(boolean loading) {
        // Does nothing before onCreateView has run.
        if (mLoginFacebookButton != null && mFacebookProgressBar != null) {
            if (loading) {
                mLoginFacebookButton.setVisibility(View.GONE);
                mFacebookProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                mFacebookProgressBar.setVisibility(View.GONE);
                mLoginFacebookButton.setVisibility(View.VISIBLE);
                // Reapplies the label for the current mode as the button is shown again.
                setButtonLabels(mButtonMode);
            }
        }
    }

    public void setGoogleLoading(boolean loading) {
        // A call before the views exist falls through both branches and does nothing.
        if (loading && mLoginGoogleButton != null && mGoogleProgressBar != null) {
            mLoginGoogleButton.setVisibility(View.GONE);
            mGoogleProgressBar.setVisibility(View.VISIBLE);
        }
        else if (mLoginGoogleButton != null && mGoogleProgressBar != null) {
            mGoogleProgressBar.setVisibility(View.GONE);
            mLoginGoogleButton.setVisibility(View.VISIBLE);
        }
    }

    public int getButtonMode() {
        return mButtonMode;
    }
}
