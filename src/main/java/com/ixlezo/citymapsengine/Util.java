package com.ixlezo.citymapsengine;

import android.os.Handler;
import android.os.Looper;

/**
 * Threading helpers for callbacks that leave the engine thread.
 */
class Util {
    /**
     * Posts the runnable to the main looper. It always runs later, never inline, even when called
     * on the main thread.
     */
    static void postToUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
