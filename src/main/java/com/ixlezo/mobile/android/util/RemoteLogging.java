package com.ixlezo.mobile.android.util;

import com.crashlytics.android.a_2;

public class RemoteLogging {

    public static void log(final String message) {
        if (message != null) {
            a_2.a(message);
        }
    }

    /**
     * Logs "tag: message" when the throwable has a message, otherwise just the tag. With both null
     * nothing is logged, and a null tag alone prints as "null".
     */
    public static void logThrowable(final String tag, final Throwable throwable) {
        final String throwableMessage = (throwable == null) ? null : throwable.getMessage();
        if (tag != null || throwableMessage != null) {
            if (throwableMessage == null) {
                log(tag);
            } else {
                a_2.a(tag + ": " + throwableMessage);
            }
        }
    }

}
