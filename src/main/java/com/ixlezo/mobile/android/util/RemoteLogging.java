/*
 * Sends breadcrumb lines to Crashlytics and skips nulls. logThrowable writes "tag: message" when
 * the throwable has a message, the bare tag when it has none, and nothing when both are null.
 */
package com.ixlezo.mobile.android.util;

import com.crashlytics.android.Crashlytics;

public class RemoteLogging {

    public static void log(final String message) {
        if (message != null) {
            Crashlytics.log(message);
        }
    }

    public static void logThrowable(final String tag, final Throwable throwable) {
        final String throwableMessage = (throwable == null) ? null : throwable.getMessage();
        if (tag != null || throwableMessage != null) {
            if (throwableMessage == null) {
                log(tag);
            } else {
                Crashlytics.log(tag + ": " + throwableMessage);
            }
        }
    }

}
