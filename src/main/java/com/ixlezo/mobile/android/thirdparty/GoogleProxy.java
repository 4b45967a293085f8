package com.ixlezo.mobile.android.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.ixlezo.mobile.android.util.LogEx;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection to the user's Google account (Google API client with the APIs and scopes the
 * callbacks add before it is built). Activated, it connects while its owner is resumed; account
 * data is read with requestData.
 */
public class GoogleProxy extends ThirdPartyProxy {

    /**
     * Data keys: the OAuth token for the app's server, the account's e-mail and its Plus person.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_CURRENT_PERSON = "currentPerson";
    /**
     * Key of the error in the map given to OnDataListener.onError.
     */
    private static final String KEY_ERROR = "error";

    private static final int REQUEST_CODE_RESOLVE = 2370;
    private static final String STATE_ACTIVATED = "googleProxy.activated";
    private static final String STATE_RESOLVING = "googleProxy.resolving";

    /**
     * What the owner hears of the connection.
     */
    public interface Callbacks {
        /**
         * Add the APIs and scopes the owner needs to the client before it is built.
         */
        void onPreBuild(GoogleApiClient.Builder builder);

        void onConnected(GoogleProxy proxy, Bundle connectionHint);

        void onDisconnected(GoogleProxy proxy);

        /**
         * The connection failed.
         *
         * @param resolvable whether the user can resolve the failure (for example by signing in);
         *                   the proxy then starts the resolution unless this returns true
         * @return true when the failure is handled here
         */
        boolean onFailed(GoogleProxy proxy, boolean resolvable, ConnectionResult result);
    }

    /**
     * Callbacks that do nothing, to override only what is needed.
     */
    public static class SimpleCallbacks implements Callbacks {
        @Override
        public void onPreBuild(GoogleApiClient.Builder builder) {
        }

        @Override
        public void onConnected(GoogleProxy proxy, Bundle connectionHint) {
        }

        @Override
        public void onDisconnected(GoogleProxy proxy) {
        }

        @Override
        public boolean onFailed(GoogleProxy proxy, boolean resolvable, ConnectionResult result) {
            return false;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Callbacks mCallbacks;
    private GoogleApiClient mClient;
    private boolean mActivated;
    private boolean mInteractive;
    private boolean mResolving;
    /**
     * Whether the callbacks heard onConnected since the last activate or suspension; reconnecting
     * after the owner's stop doesn't tell them again.
     */
    private boolean mConnectedReported;

    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            if (!mConnectedReported && mCallbacks != null) {
                mConnectedReported = true;
                mCallbacks.onConnected(GoogleProxy.this, connectionHint);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            mConnectedReported = false;
            if (mCallbacks != null) {
                mCallbacks.onDisconnected(GoogleProxy.this);
            }
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            boolean resolvable = mInteractive && !mResolving && result.hasResolution();
            boolean handled = mCallbacks != null && mCallbacks.onFailed(GoogleProxy.this, resolvable, result);
            if (!handled && resolvable) {
                try {
                    mResolving = true;
                    if (mFragment != null) {
                        // Started through the fragment, so that its onActivityResult hears the end.
                        mFragment.startIntentSenderForResult(result.getResolution().getIntentSender(), REQUEST_CODE_RESOLVE, null, 0, 0, 0, null);
                    } else {
                        result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE);
                    }
                } catch (IntentSender.SendIntentException e) {
                    mResolving = false;
                    LogEx.e("Google sign-in resolution failed to start", e);
                    connect();
                }
            }
        }
    };

    public GoogleProxy(Activity activity, Callbacks callbacks) {
        this(activity, null, callbacks);
    }

    /**
     * @param fragment the fragment owning the proxy, or null when the activity owns it
     */
    public GoogleProxy(Activity activity, Fragment fragment, Callbacks callbacks) {
        super(activity, fragment);
        mCallbacks = callbacks;
    }

    /**
     * Starts connecting with these callbacks (a new client is built when they changed); they hear
     * onConnected once the connection is made, also when it was made already.
     *
     * @param interactive whether the user asked for it, so that a failure the user can resolve
     *                    (a sign-in) is offered to them
     * @return true, the connection being under way or made
     */
    public boolean activate(boolean interactive, Callbacks callbacks) {
        if (mClient == null || callbacks != mCallbacks) {
            if (mClient != null) {
                mClient.disconnect();
            }
            mCallbacks = callbacks;
            mClient = buildClient();
        }
        mActivated = true;
        mInteractive = interactive;
        mConnectedReported = false;
        if (mClient.isConnected()) {
            mConnectionCallbacks.onConnected(null);
        } else {
            connect();
        }
        return true;
    }

    /**
     * Disconnects and forgets the client.
     *
     * @param notify whether the callbacks hear onDisconnected
     */
    public void deactivate(boolean notify) {
        mActivated = false;
        mResolving = false;
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
        if (notify && mCallbacks != null) {
            mCallbacks.onDisconnected(this);
        }
    }

    public boolean isActivated() {
        return mActivated;
    }

    private GoogleApiClient buildClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity.getApplicationContext())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mConnectionFailedListener);
        if (mCallbacks != null) {
            mCallbacks.onPreBuild(builder);
        }
        return builder.build();
    }

    private void connect() {
        if (mClient != null && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    /**
     * The people the signed-in user can see (their circles); needs a connection.
     */
    public void requestVisiblePeople(ResultCallback<People.LoadPeopleResult> callback) {
        Plus.PeopleApi.loadVisible(mClient, null).setResultCallback(callback);
    }

    /**
     * Reads the data under KEY_TOKEN, KEY_ACCOUNT_NAME and KEY_CURRENT_PERSON (other keys are left
     * out) away from the main thread, and answers on the main thread. Without a connection, or when
     * the token can't be had, the listener hears onError with the cause under KEY_ERROR.
     */
    @Override
    public void requestData(final List<String> keys, final OnDataListener listener) {
        final GoogleApiClient client = mClient;
        final Context context = mActivity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> data = new HashMap<>();
                boolean failed = false;
                try {
                    if (client == null || !client.isConnected()) {
                        throw new IllegalStateException("Google account not connected");
                    }
                    String accountName = Plus.AccountApi.getAccountName(client);
                    if (keys.contains(KEY_ACCOUNT_NAME)) {
                        data.put(KEY_ACCOUNT_NAME, accountName);
                    }
                    if (keys.contains(KEY_CURRENT_PERSON)) {
                        data.put(KEY_CURRENT_PERSON, Plus.PeopleApi.getCurrentPerson(client));
                    }
                    if (keys.contains(KEY_TOKEN)) {
                        data.put(KEY_TOKEN, GoogleAuthUtil.getToken(context, accountName,
                                "oauth2:" + Plus.SCOPE_PLUS_LOGIN.getScopeUri()));
                    }
                } catch (IOException | GoogleAuthException | IllegalStateException e) {
                    LogEx.e("Google account data not available", e);
                    data.clear();
                    data.put(KEY_ERROR, e);
                    failed = true;
                }
                final boolean error = failed;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error) {
                            listener.onError(GoogleProxy.this, data);
                        } else {
                            listener.onData(GoogleProxy.this, data);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mActivated = savedInstanceState.getBoolean(STATE_ACTIVATED, false);
            mResolving = savedInstanceState.getBoolean(STATE_RESOLVING, false);
            if (mActivated) {
                mClient = buildClient();
            }
        }
    }

    @Override
    public void onResume() {
        if (mActivated && !mResolving) {
            connect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_ACTIVATED, mActivated);
        outState.putBoolean(STATE_RESOLVING, mResolving);
    }

    @Override
    public void onStop() {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        deactivate(false);
    }

    /**
     * After the user resolved a failure (signed in), connects again; a cancelled resolution is a
     * failure the user can't resolve.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RESOLVE) {
            mResolving = false;
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else if (mCallbacks != null) {
                mCallbacks.onFailed(this, false, new ConnectionResult(ConnectionResult.CANCELED));
            }
        }
    }
}
