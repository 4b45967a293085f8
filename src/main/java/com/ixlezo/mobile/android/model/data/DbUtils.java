/*
 * Gives typed access to the general cache table, serializing values to JSON through JSONUtils on
 * write and parsing them back into a given class on read. Every method fetches its own Db from the
 * context, so calls can come in any order.
 */
package com.ixlezo.mobile.android.model.data;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.util.JSONUtils;
import com.ixlezo.mobile.android.util.StringUtils;

public class DbUtils {

    public static <T> boolean put(Context context, String key, T value) {
        return put(context, key, value, true);
    }

    /**
     * The true result only means context, value and key passed the checks, not that a row was
     * written.
     */
    public static <T> boolean put(Context context, String key, T value, boolean notifyObservers) {
        boolean isSuccessful = false;

        if (context != null && value != null && !StringUtils.isEmpty(key)) {
            Db db = Db.getInstance(context);
            db.addPair(key, JSONUtils.toJson(value), notifyObservers);
            isSuccessful = true;
        }

        return isSuccessful;
    }

    /**
     * Returns true once context and key pass the checks, whether or not a row existed for the key.
     */
    public static <T> boolean delete(Context context, String key) {
        boolean isSuccessful = false;

        if (context != null && !StringUtils.isEmpty(key)) {
            Db db = Db.getInstance(context);
            db.removePair(key);
            isSuccessful = true;
        }
        return isSuccessful;
    }

    public static <T> T get(Context context, String key, Class clazz) {
        T value = null;

        if (context != null && !StringUtils.isEmpty(key)) {
            Db db = Db.getInstance(context);
            value = (T) JSONUtils.fromJson(db.getValue(key), clazz);
        }

        return value;
    }

    /**
     * Calls put from an AsyncTask background thread with notification on, so observers are called
     * off the main thread.
     */
    public static <T> void putAsync(final Context context, final String key, final T value) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                put(context, key, value);
                return null;
            }
        }.execute();
    }
}
