package com.ixlezo.mobile.android.util;

import android.util.Log;

import timber.log.Timber;

/**
 * The app's logging front: every message goes to the planted Timber trees (the developer console
 * tree among them), so nothing is printed while no tree is planted.
 */
public class LogEx {

    private LogEx() {}

    /**
     * True when a message at this priority (Log.VERBOSE ... Log.ASSERT) would reach a tree, so
     * callers can skip building an expensive message.
     */
    public static boolean isLoggable(int priority) {
        return priority >= Log.VERBOSE && priority <= Log.ASSERT && Timber.treeCount() > 0;
    }

    public static void v(String message) {
        Timber.v(message);
    }

    public static void v(String message, Throwable t) {
        Timber.v(t, message);
    }

    public static void d(String message) {
        Timber.d(message);
    }

    public static void d(String message, Throwable t) {
        Timber.d(t, message);
    }

    /**
     * The detail (for example an exception's message) is logged after the message.
     */
    public static void d(String message, String detail) {
        Timber.d("%s %s", message, detail);
    }

    public static void i(String message) {
        Timber.i(message);
    }

    public static void i(String message, Throwable t) {
        Timber.i(t, message);
    }

    public static void w(String message) {
        Timber.w(message);
    }

    public static void w(String message, Throwable t) {
        Timber.w(t, message);
    }

    public static void e(String message) {
        Timber.e(message);
    }

    public static void e(String message, Throwable t) {
        Timber.e(t, message);
    }

    /**
     * Logged under the given tag instead of the calling class's name.
     */
    public static void e(String tag, String message, Throwable t) {
        Timber.tag(tag).e(t, message);
    }
}
