// Stand-in for the Facebook SDK's LoginManager (Facebook login is not usable here): no UI; the
// stand-in Facebook account (standin.StandInAccount "facebook") signs in, or the login is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

import standin.StandInAccount;

public class LoginManager {

    /** Request code of the login's activity result. */
    private static final int LOGIN_REQUEST_CODE = 0xFB;
    private static final String EXTRA_TOKEN = "standin.facebook.token";
    private static final String EXTRA_USER_ID = "standin.facebook.user_id";

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The login's result, handed to callbackManager.onActivityResult, reaches callback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode, data, callback);
            }
        });
    }

    /**
     * Signs in the account set in stub.facebook.* (no UI), or cancels when none is set. Like the
     * login screen of the real SDK, it answers through fragment.onActivityResult on the main thread;
     * the fragment hands that to its CallbackManager.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        StandInAccount account = StandInAccount.get("facebook");
        final Intent data = new Intent();
        final int resultCode;
        if (account != null) {
            data.putExtra(EXTRA_TOKEN, account.newToken());
            data.putExtra(EXTRA_USER_ID, account.id);
            resultCode = Activity.RESULT_OK;
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
                }
            }
        });
    }

    static boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onError(new FacebookException("Login failed: no access token in the result"));
        }
        return true;
    }
}
