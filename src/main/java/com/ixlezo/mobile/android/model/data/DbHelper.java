/*
 * Opens the local SQLite file and builds its schema in numbered steps: a new install runs every
 * step from 1 to DATABASE_VERSION, and an upgrade runs only the steps after the old version. Both
 * tables hold a TEXT primary-key column and a TEXT value column.
 */
package com.ixlezo.mobile.android.model.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this needs a matching case in applyVersionEvolution, since a version with no case
     * changes nothing.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "localCache.db";

    public final String TABLE_NAME_CACHE = "keyValCache";
    public final String TABLE_NAME_AUTH_USER_CACHE = "keyAuthUser";

    public final String COLUMN_NAME_KEY = "key";
    public final String COLUMN_NAME_VALUE = "value";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 1; i <= DATABASE_VERSION; i++) {
            applyVersionEvolution(db, i);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from 1 to 2 runs only step 2, adding the auth-user table beside the existing
        // general table.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            applyVersionEvolution(db, i);
        }
    }

    public void applyVersionEvolution(SQLiteDatabase database, int toVersion) {
        switch (toVersion) {
            case 1:
                String CREATE_KEY_VAL_TABLE = "CREATE TABLE " + TABLE_NAME_CACHE + " (" + COLUMN_NAME_KEY + " TEXT PRIMARY KEY, " + COLUMN_NAME_VALUE + " TEXT);";
                database.execSQL(CREATE_KEY_VAL_TABLE);
                break;
            case 2:
                String CREATE_KEY_AUTH_USER_CACHE_TABLE = "CREATE TABLE " + TABLE_NAME_AUTH_USER_CACHE + " (" + COLUMN_NAME_KEY + " TEXT PRIMARY KEY, " + COLUMN_NAME_VALUE + " TEXT);";
                database.execSQL(CREATE_KEY_AUTH_USER_CACHE_TABLE);
                break;
        }
    }
}
