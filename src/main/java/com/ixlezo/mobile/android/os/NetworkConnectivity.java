/*
 * Tracks whether the device has a Wi-Fi, cellular or no connection and tells registered listeners
 * when that changes. activate registers the shared instance for connectivity broadcasts and
 * publishes the current status at once. Each broadcast reads the status again and posts a check to
 * the main thread 500 ms later, so only the last status seen in a burst of broadcasts is
 * delivered. sendUpdate caches the status and notifies listeners only when it differs from the
 * cached one. The context-free isOnline and isOffline read that cache, so before the first update
 * isOnline reports true.
 */
package com.ixlezo.mobile.android.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class NetworkConnectivity extends BroadcastReceiver {
    /**
     * The single shared instance holds every listener and the cached status, and it is also the
     * object registered as the receiver.
     */
    private static final NetworkConnectivity sInstance = new NetworkConnectivity();

    public static NetworkConnectivity getInstance() {
        return sInstance;
    }

    private boolean mIsListening = false;

    public static final int NETWORK_STATUS_UNKNOWN = -1;
    public static final int NETWORK_STATUS_NONE = 0;
    public static final int NETWORK_STATUS_CELLULAR = 1;
    public static final int NETWORK_STATUS_WIFI = 2;

    /**
     * Starts as UNKNOWN so the first real status, even NONE, counts as a change and is sent.
     */
    private int mStatus = NETWORK_STATUS_UNKNOWN;

    /**
     * A set, so adding the same listener twice keeps one entry and it is notified once.
     */
    private HashSet<Listener> mListeners = new HashSet<Listener>();

    public synchronized void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * The listener set is copied under the lock and called outside it, so a listener may add or
     * remove listeners during its callback without breaking the loop.
     */
    final void sendUpdate(int status) {
        if (status != mStatus) {
            mStatus = status;
            Collection<Listener> listeners;
            synchronized (this) {
                listeners = new ArrayList<Listener>(mListeners);
            }
            for (Listener listener : listeners) {
                listener.onNetworkStatusChange(status);
            }
        }
    }

    /**
     * Holds the latest status read by onReceive, which each delayed check compares against its own
     * captured status.
     */
    int mPendingStatus = NETWORK_STATUS_NONE;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        // For example, with broadcasts at 0 ms reading NONE and 200 ms reading WIFI, the check at
        // 500 ms sees NONE != WIFI and does nothing, and the check at 700 ms sends WIFI.
        final int status = mPendingStatus = getCurrentStatus(context);

        // Send the update on a delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status == mPendingStatus) {
                    sendUpdate(status);
                }
            }
        }, 500);
    }

    public synchronized void activate(Context context) {
        if (!mIsListening) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(this, filter);
            } catch (Exception e) {
                // Nothing to do here
            } finally {
                // A failed registration is ignored, but the instance is still marked as listening
                // and publishes the current status; later calls do nothing until deactivate.
                mIsListening = true;
                sendUpdate(getCurrentStatus(context));
            }
        }
    }

    /**
     * Unregistering when not registered throws IllegalArgumentException, which is ignored. The
     * flag is cleared either way, while listeners and the cached status are kept.
     */
    public synchronized void deactivate(Context context) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // Nothing to do here
            } finally {
                mIsListening = false;
            }
    }

    public boolean isOffline(Context context) {
        return getCurrentStatus(context) == NETWORK_STATUS_NONE;
    }

    public boolean isOnline() {
        return !isOffline();
    }

    public boolean isOffline() {
        return getCachedStatus() == NETWORK_STATUS_NONE;
    }

    public int getCachedStatus() {
        return mStatus;
    }

    /**
     * A connected active network of type Wi-Fi gives WIFI, and any other connected type gives
     * CELLULAR. No active network, or one that is not connected, gives NONE.
     */
    public int getCurrentStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? (info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_STATUS_WIFI : NETWORK_STATUS_CELLULAR) : NETWORK_STATUS_NONE;
    }

    /**
     * The status is one of the NETWORK_STATUS constants. It runs on the main thread for broadcasts
     * and on the caller's thread for the first update from activate.
     */
    public interface Listener {
        public void onNetworkStatusChange(int status);
    }
}
