package com.ixlezo.citymapsengine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the foreground, from the activities' lifecycle. The app counts as
 * background once no activity has been resumed for CHECK_DELAY ms after a pause, so moving between
 * activities does not flip it. It starts as foreground, the state IxlezoEngine assumes when it
 * registers.
 */
class Foreground implements Application.ActivityLifecycleCallbacks {
    /**
     * Told when the whole app becomes visible or leaves the screen. Called on the main thread.
     */
    interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    private static final long CHECK_DELAY = 500;
    private static Foreground sInstance = null;

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mForeground = true;
    private boolean mPaused = false;
    private Runnable mCheck = null;

    /**
     * Returns the process-wide instance, registering it with the application on first use.
     */
    static synchronized Foreground get(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    void addListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mCheck = new Runnable() {
            @Override
            public void run() {
                if (mForeground && mPaused) {
                    mForeground = false;
                    for (Listener listener : mListeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        };
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
