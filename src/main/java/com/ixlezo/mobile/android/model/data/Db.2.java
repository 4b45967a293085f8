/*
 * Keeps string key/value pairs in two SQLite tables, a general cache and an auth-user cache,
 * through one helper that every Db object shares. Writes go through SQLite's replace, and reads
 * return the value of the first matching row, or null. Deletes either clear a whole table or drop
 * a single key. Inserts notify observers only when the caller asks, removals by key notify them
 * whenever a row was deleted, and clearing a table notifies nobody.
 */
package com.ixlezo.mobile.android.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlezo.mobile.android.util.StringUtils;

import java.util.ArrayList;

/**
 * Key/value cache over two SQLite tables with the same schema. getInstance returns a new Db on
 * every call; all of them share one helper.
 */
public class Db {
    /**
     * Static, so observers registered through any Db object hear events caused by every other Db
     * object.
     */
    private static ArrayList<DbObserver> mDbObservers = new ArrayList<>();

    /**
     * Set lazily under the Db.class lock and left alone once set, so the first Context passed
     * decides it. Its application context is used so no Activity is held.
     */
    private static DbHelper mDbHelper;

    private Db(Context context) {
        synchronized (Db.class) {
            if (mDbHelper == null) {
                mDbHelper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    public static Db getInstance(Context context) {
        return new Db(context);
    }

    private void onInsert(String key) {
        // A copy, as an observer may unregister itself when it hears the insert.
        for (DbObserver observer : new ArrayList<>(mDbObservers)) {
            observer.onInsert(key);
        }
    }

    private void onRemove(String key) {
        // A copy, as an observer may unregister itself when it hears the removal.
        for (DbObserver observer : new ArrayList<>(mDbObservers)) {
            observer.onRemove(key);
        }
    }

    /**
     * Nothing is written or announced if the helper gives no database, or if the key or value is
     * empty as StringUtils judges it. With notify false, observers never hear of the write.
     */
    public void addAuthUserPair(String key, String val, boolean notify) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (db != null && StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(val)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(mDbHelper.COLUMN_NAME_KEY, key);
            contentValues.put(mDbHelper.COLUMN_NAME_VALUE, val);
            db.replace(mDbHelper.TABLE_NAME_AUTH_USER_CACHE, "" /*nullColumnHack*/, contentValues);

            if (notify) {
                onInsert(key);
            }
        }
    }

    /**
     * Same as addAuthUserPair but against the general cache table. Both tables fire the same
     * onInsert, so an observer cannot tell which table changed.
     */
    public void addPair(String key, String val, boolean notify) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (db != null && StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(val)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(mDbHelper.COLUMN_NAME_KEY, key);
            contentValues.put(mDbHelper.COLUMN_NAME_VALUE, val);
            db.replace(mDbHelper.TABLE_NAME_CACHE, "" /*nullColumnHack*/, contentValues);

            if (notify) {
                onInsert(key);
            }
        }
    }

    public void clearAuthUserCache() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (db != null) {
            // An empty where clause with no arguments deletes every row, and no observer is told.
            db.delete(mDbHelper.TABLE_NAME_AUTH_USER_CACHE, "", null);
        }
    }

    public void clearCache() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (db != null) {
            db.delete(mDbHelper.TABLE_NAME_CACHE, "", null);
        }
    }

    /**
     * The key is bound as a parameter. String.valueOf turns a null key into the text "null", so it
     * matches only a row stored under that literal key. A NULL value column yields null just as a
     * missing key does.
     */
    public String getAuthUserValue(String key) {
        String result = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (db != null) {
            String where = mDbHelper.COLUMN_NAME_KEY + "=?";
            Cursor cursor = db.rawQuery("select * from " + mDbHelper.TABLE_NAME_AUTH_USER_CACHE + " where " + where,
                    new String[]{String.valueOf(key)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(mDbHelper.COLUMN_NAME_VALUE);
                if (!cursor.isNull(columnIndex)) {
                    result = cursor.getString(columnIndex);
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Same lookup as getAuthUserValue, run against the general cache table.
     */
    public String getValue(String key) {
        String result = null;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        if (db != null) {
            String where = mDbHelper.COLUMN_NAME_KEY + "=?";
            Cursor cursor = db.rawQuery("select * from " + mDbHelper.TABLE_NAME_CACHE + " where " + where,
                    new String[]{String.valueOf(key)});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(mDbHelper.COLUMN_NAME_VALUE);
                if (!cursor.isNull(columnIndex)) {
                    result = cursor.getString(columnIndex);
                }
            }

            cursor.close();
        }

        return result;
    }

    public void registerDbObserver(DbObserver observer) {
        if (observer != null && !mDbObservers.contains(observer)) {
            mDbObservers.add(observer);
        }
    }

    /**
     * The delete count decides the result: zero rows gives false and no event, one or more gives
     * true and an onRemove for the key.
     */
    public boolean removeAuthUserPair(String key) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String where = mDbHelper.COLUMN_NAME_KEY + "=?";
        boolean removed = (db.delete(mDbHelper.TABLE_NAME_AUTH_USER_CACHE, where,
                new String[]{String.valueOf(key)}) > 0);

        if (removed) {
            onRemove(key);
        }

        return removed;
    }

    /**
     * Returns false when the observer was never registered.
     */
    public boolean removeDbObserver(DbObserver observer) {
        return mDbObservers.remove(observer);
    }

    public boolean removePair(String key) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String where = mDbHelper.COLUMN_NAME_KEY + "=?";
        boolean removed = (db.delete(mDbHelper.TABLE_NAME_CACHE, where,
                new String[]{String.valueOf(key)}) > 0);

        if (removed) {
            onRemove(key);
        }

        return removed;
    }
}
