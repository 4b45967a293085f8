/*
 * Binds HelperService on each activity resume and unbinds it on each pause, turning these
 * lifecycle events into app open and app close analytics. A pause clears isOpen and posts a check
 * for 500 ms later. If no activity has resumed by then, a close is tracked and isClosed is set, so
 * the next resume tracks an open. Moving between activities pauses and resumes within the delay,
 * so neither event is reported.
 */
package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.service.HelperService;

/**
 * Binds the helper service while an activity is in the foreground and reports
 * app open and app close events to analytics.
 */
public class LifetimeServiceHelper implements Application.ActivityLifecycleCallbacks{
    /**
     * Grace period after a pause before the close check runs.
     */
    private static final int APP_CLOSE_DELAY_MILLIS = 500;

    /**
     * Uses the constructing thread's looper, so delayed close checks run on that thread.
     */
    private final Handler mHandler;

    /**
     * True from a resume until the next pause; the delayed close check reads it.
     */
    private boolean isOpen = false;

    /**
     * Set from bindService's result and the connection callbacks, and checked before unbinding.
     */
    boolean isHelperServiceBound = false;
    private final ServiceConnection mHelperConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isHelperServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isHelperServiceBound = false;
        }
    };

    public static synchronized LifetimeServiceHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static final class LazyHolder {
        private static final LifetimeServiceHelper INSTANCE = new LifetimeServiceHelper();
    }

    public LifetimeServiceHelper() {
        mHandler = new Handler();
    }

    /**
     * Starts true so the first resume tracks an app open.
     */
    private boolean isClosed = true;


    @Override
    public void onActivityStarted(Activity activity) {
    }



    /**
     * Binds the helper service and tracks an app open if the app was closed.
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, HelperService.class);
        // Each resume binds again; BIND_AUTO_CREATE creates the service if it isn't running.
        isHelperServiceBound = context.bindService(intent, mHelperConnection, Context.BIND_AUTO_CREATE);

        // Example: a resume 600 ms after a pause follows a tracked close and tracks an open; a
        // resume after 200 ms does not.
        if (isClosed) {
            AnalyticsManager.trackAppOpen(activity);

            isClosed = false;
        }

        isOpen = true;
        AppResumedFlag.setIsAppResumed(true);
    }

    /**
     * Unbinds the helper service and schedules a delayed app close check.
     */
    @Override
    public void onActivityPaused(final Activity activity) {
        Context context = activity.getApplicationContext();

        try {
            // unbindService throws IllegalArgumentException for an unregistered connection, so it
            // is caught and logged.
            if ( isHelperServiceBound )
                context.unbindService(mHelperConnection);
        }catch( IllegalArgumentException ex ){
            LogEx.e("Service not bound", ex);
        }

        isOpen = false;
        AppResumedFlag.setIsAppResumed(false);

        // The runnable keeps the activity as its context until it runs.
        mHandler.postDelayed(new TrackAppCloseRunnable(activity), APP_CLOSE_DELAY_MILLIS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    private class TrackAppCloseRunnable implements Runnable {
        final Context mContext;
        public TrackAppCloseRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // A resume within the delay sets isOpen again, so this check skips the close.
            if (!isOpen) {
                AnalyticsManager.trackAppClose(mContext);
                isClosed = true;
            }
        }
    };

}
