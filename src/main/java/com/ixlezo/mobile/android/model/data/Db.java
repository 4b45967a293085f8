/*
 * Stores string key-value pairs in two SQLite tables, a general cache and an auth-user cache, and
 * tells registered DbObserver objects about inserts and removals. Writers replace any row with the
 * same key, readers return the stored text or null, and the clear methods empty a whole table. The
 * helper and the observer list are static, so every Db instance uses the same database and
 * notifies the same observers, whichever instance registered them. Observers hear keys from both
 * tables through the same onInsert and onRemove calls, with nothing saying which table changed.
 */
package com.ixlezo.mobile.android.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlezo.mobile.android.util.StringUtils;

import java.util.ArrayList;

public class Db {

    /**
     * Created by the first constructor call under the class lock and then reused by every later
     * instance; it is built from the application context rather than the caller's context.
     */
    private static DbHelper mDbHelper;
    /**
     * Duplicates are judged by DbObserver.equals, which compares tags ignoring case, so an
     * observer tagged "Map" is not added while one tagged "map" is registered; null observers are
     * ignored.
     */
    private static ArrayList<DbObserver> mDbObservers = new ArrayList<>();

    private Db(Context context) {
        synchronized (Db.class) {
            if (mDbHelper == null) {
                mDbHelper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    /**
     * Every call builds a new Db. All instances share one DbHelper and the observer list.
     */
    public static Db getInstance(Context context) {
        return new Db(context);
    }

    public void registerDbObserver(DbObserver dbObserver) {
        if (dbObserver != null) {
            if (!(mDbObservers.contains(dbObserver))) {
                mDbObservers.add(dbObserver);
            }
        }
    }

    /**
     * Removes the first observer whose tag matches ignoring case, and returns false when none
     * does.
     */
    public boolean removeDbObserver(DbObserver dbObserver) {
        return mDbObservers.remove(dbObserver);
    }

    /**
     * Writes nothing and notifies no one when key or value is empty; otherwise the key is the
     * table's primary key, so adding ("a","1") then ("a","2") leaves one row holding "2".
     */
    public void addPair(String key, String value, boolean notifyObservers) {
        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        if (database != null) {
            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                ContentValues values = new ContentValues();
                values.put(this.mDbHelper.COLUMN_NAME_KEY, key);
                values.put(this.mDbHelper.COLUMN_NAME_VALUE, value);

                database.replace(this.mDbHelper.TABLE_NAME_CACHE, "", values);

                if (notifyObservers) {
                    onInsert(key);
                }
            }
        }
    }

    private void onInsert(String key) {
        // A copy, as an observer may unregister itself when it hears the insert.
        for (DbObserver dbObserver :
                new ArrayList<>(mDbObservers)) {
            dbObserver.onInsert(key);
        }
    }

    /**
     * Returns null when no row has the key or its value is null; a null key becomes the text
     * "null" through String.valueOf and matches only a row stored under that text.
     */
    public String getValue(String key) {
        String value = null;

        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        if (database != null) {
            Cursor cursor = database.rawQuery("select * from " + this.mDbHelper.TABLE_NAME_CACHE + " where " + this.mDbHelper.COLUMN_NAME_KEY + "=?", new String[]{String.valueOf(key)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int colIndex = cursor.getColumnIndex(this.mDbHelper.COLUMN_NAME_VALUE);
                if (!cursor.isNull(colIndex)) {
                    value = cursor.getString(colIndex);
                }
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Observers hear the removal only when a row was deleted, so removing an absent key returns
     * false and stays silent.
     */
    public boolean removePair(String key) {
        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        boolean successfullyRemove = database.delete(this.mDbHelper.TABLE_NAME_CACHE, this.mDbHelper.COLUMN_NAME_KEY + "=?", new String[]{String.valueOf(key)}) > 0;

        if (successfullyRemove) {
            onRemove(key);
        }

        return successfullyRemove;
    }

    private void onRemove(String key) {
        // A copy, as an observer may unregister itself when it hears the removal.
        for (DbObserver dbObserver :
                new ArrayList<>(mDbObservers)) {
            dbObserver.onRemove(key);
        }
    }

    /**
     * With no where clause, every row of the general table is deleted, and observers are not told
     * which keys vanished.
     */
    public void clearCache() {
        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        if (database != null) {
            database.delete(this.mDbHelper.TABLE_NAME_CACHE, "", null);
        }
    }

    /**
     * Same rules as addPair, applied to the auth-user table.
     */
    public void addAuthUserPair(String key, String value, boolean notifyObservers) {
        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        if (database != null) {
            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                ContentValues values = new ContentValues();
                values.put(this.mDbHelper.COLUMN_NAME_KEY, key);
                values.put(this.mDbHelper.COLUMN_NAME_VALUE, value);

                database.replace(this.mDbHelper.TABLE_NAME_AUTH_USER_CACHE, "", values);

                if (notifyObservers) {
                    onInsert(key);
                }
            }
        }
    }

    public boolean removeAuthUserPair(String key) {
        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        boolean successfullyRemove = database.delete(this.mDbHelper.TABLE_NAME_AUTH_USER_CACHE, this.mDbHelper.COLUMN_NAME_KEY + "=?", new String[]{String.valueOf(key)}) > 0;

        if (successfullyRemove) {
            onRemove(key);
        }

        return successfullyRemove;
    }

    public void clearAuthUserCache() {
        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        if (database != null) {
            database.delete(this.mDbHelper.TABLE_NAME_AUTH_USER_CACHE, "", null);
        }
    }

    /**
     * Reads the auth-user table with the same null rules as getValue.
     */
    public String getAuthUserValue(String key) {
        String value = null;

        SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

        if (database != null) {
            Cursor cursor = database.rawQuery("select * from " + this.mDbHelper.TABLE_NAME_AUTH_USER_CACHE + " where " + this.mDbHelper.COLUMN_NAME_KEY + "=?", new String[]{String.valueOf(key)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int colIndex = cursor.getColumnIndex(this.mDbHelper.COLUMN_NAME_VALUE);
                if (!cursor.isNull(colIndex)) {
                    value = cursor.getString(colIndex);
                }
            }
            cursor.close();
        }
        return value;
    }
}
