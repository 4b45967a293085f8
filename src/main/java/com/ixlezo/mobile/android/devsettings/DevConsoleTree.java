/*
 * Keeps a bounded, in-memory record of Timber messages for a developer console and tells
 * registered listeners about each new entry. One shared instance comes from getInstance. Each
 * message Timber routes here reaches log(), which appends or recycles an entry while holding the
 * list's lock and then notifies listeners after releasing it. getLogs hands out the live list, so
 * readers copy it while synchronized on that list, as the log viewer's adapter does.
 */
package com.ixlezo.mobile.android.devsettings;

import timber.log.Timber;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DevConsoleTree extends Timber.Tree {
    /**
     * When the list reaches this many entries, new messages reuse the oldest entry instead of
     * growing the list.
     */
    private static final int MAX_LOG_SIZE = 1000;
    private static DevConsoleTree sInstance = null;

    public static class Log {
        /**
         * Static and shared by every Log, so ids rise by one per constructed object; a recycled
         * entry keeps the id it was first given.
         */
        private static int nextLogId = 0;
        public int logId;
        public int priority;
        public String tag;
        public String message;
        public long timeMillis;
        public Throwable throwable;

        public Log() {
            logId = nextLogId++;
        }

        public Log(int priority, String tag, String message, Throwable throwable) {
            this();
            this.priority = priority;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
            this.timeMillis = System.currentTimeMillis();
        }
    }

    public interface Listener {
        void onMessageLogged(Log log, boolean isUpdate);

        void onLogCleared();
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static DevConsoleTree getInstance() {
        if (sInstance == null) {
            sInstance = new DevConsoleTree();
        }
        return sInstance;
    }

    private final LinkedList<Log> mLogs = new LinkedList<>();
    private final HashSet<Listener> mListeners = new HashSet<>();

    private DevConsoleTree() {
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void clear() {
        synchronized (mLogs) {
            mLogs.clear();
        }
        notifyListenersOfClear();
    }

    /**
     * Returns the live list, not a copy, and log() changes it under this same list's lock, so
     * callers must synchronize on it while iterating.
     */
    public List<Log> getLogs() {
        return mLogs;
    }

    private void notifyListenersOfClear() {
        for (Listener listener : mListeners) {
            listener.onLogCleared();
        }
    }

    private void notifyListeners(Log log, boolean isUpdate) {
        for (Listener listener : mListeners) {
            listener.onMessageLogged(log, isUpdate);
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        boolean isUpdate;
        Log log;
        synchronized (mLogs) {
            // Once full, the oldest entry is recycled for the new message
            isUpdate = mLogs.size() == MAX_LOG_SIZE;
            // A recycled entry keeps its logId but gets new fields, so with 1000 entries the
            // 1001st message overwrites the first entry's object and moves it to the end, reported
            // with isUpdate true.
            log = isUpdate ? mLogs.removeFirst() : new Log();

            log.priority = priority;
            log.tag = tag;
            log.message = message;
            log.throwable = throwable;
            log.timeMillis = System.currentTimeMillis();

            mLogs.addLast(log);
        }
        // Listeners get the same Log object that now sits last in the list.
        notifyListeners(log, isUpdate);
    }
}
