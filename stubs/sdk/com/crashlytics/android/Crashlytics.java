// Stand-in for Crashlytics (Fabric; not served here): keeps the log lines and exceptions it is
// given in memory (the newest 1000 of each, readable by tests) and reports nothing.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public final class Crashlytics {

    private static final int KEEP = 1000;

    private static final List<String> sLog = new ArrayList<>();
    private static final List<Throwable> sExceptions = new ArrayList<>();

    private Crashlytics() {
    }

    public static void log(String message) {
        synchronized (sLog) {
            keep(sLog, message);
        }
    }

    public static void logException(Throwable throwable) {
        synchronized (sExceptions) {
            keep(sExceptions, throwable);
        }
    }

    /** Not in the SDK: the log lines kept, oldest first, for tests. */
    public static List<String> getLog() {
        synchronized (sLog) {
            return new ArrayList<>(sLog);
        }
    }

    /** Not in the SDK: the exceptions kept, oldest first, for tests. */
    public static List<Throwable> getLoggedExceptions() {
        synchronized (sExceptions) {
            return new ArrayList<>(sExceptions);
        }
    }

    private static <T> void keep(List<T> list, T item) {
        list.add(item);
        if (list.size() > KEEP) {
            list.remove(0);
        }
    }
}
