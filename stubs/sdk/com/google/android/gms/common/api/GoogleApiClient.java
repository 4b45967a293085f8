// Stand-in for Google Play services' GoogleApiClient (not served, and no Play services host here):
// connects at once on the main thread; an API that needs sign-in connects with the stand-in account.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAccount;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        /** Every scope is granted to the stand-in account, so none is kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<>(builder.mApis);
        mCallbacks = new ArrayList<>(builder.mCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    /**
     * Answers on the main thread: onConnected when every API's account (if it needs one) is set,
     * else onConnectionFailed with CANCELED, as when the user backs out of signing in.
     */
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return; // disconnect() came first
                }
                mConnecting = false;
                for (Api api : mApis) {
                    String service = api.getAccountService();
                    if (service != null && StandInAccount.get(service) == null) {
                        for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                            listener.onConnectionFailed(new ConnectionResult(ConnectionResult.CANCELED));
                        }
                        return;
                    }
                }
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** Ends the connection, and with it the location updates requested through it. */
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Context getContext() {
        return mContext;
    }
}
