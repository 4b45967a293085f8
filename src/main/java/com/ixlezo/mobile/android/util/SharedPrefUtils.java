/*
 * Stores and reads typed values by Pref key in either the default or the config preference file.
 * The Config model is kept as one JSON string under CONFIG: putConfig() writes it and getConfig()
 * parses it back. Changes are made on an editor, so several puts can be committed together by the
 * caller.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlezo.mobile.android.model.Config;

/**
 * Typed access to SharedPreferences by {@link Pref} key. The put methods return the editor they
 * were given, so the caller applies it.
 */
public class SharedPrefUtils {

    private static final String CONFIG_PREFERENCES_SUFFIX = "configPreferences";

    private SharedPrefUtils() {}

    /**
     * The app's own preference file ("package_configPreferences"), apart from the default
     * preferences.
     */
    public static SharedPreferences getConfigSharedPreferences(Context context) {
        // For a package "a.b" the file is "a.b_configPreferences".
        String fileName = String.format("%s_%s", context.getPackageName(), CONFIG_PREFERENCES_SUFFIX);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The last config stored with putConfig, or null when none was stored or it can't be read.
     */
    public static Config getConfig(SharedPreferences prefs) {
        Config config = null;
        // The config is kept as Gson JSON text under the CONFIG key.
        String json = getString(prefs, Pref.CONFIG, null);
        if (json != null) {
            try {
                config = new Gson().fromJson(json, Config.class);
            } catch (JsonParseException e) {
                // A value that can't be parsed is logged and treated like no config; it stays
                // stored until it is overwritten.
                LogEx.e("Stored config can't be read", e);
            }
        }
        return config;
    }

    public static SharedPreferences.Editor putConfig(SharedPreferences.Editor editor, Config config) {
        // A null config is stored as the text "null", which getConfig() reads back as null.
        return putString(editor, Pref.CONFIG, new Gson().toJson(config));
    }

    public static boolean getBoolean(SharedPreferences prefs, Pref pref, boolean defValue) {
        // Like the other getters, it passes the key to SharedPreferences, which throws
        // ClassCastException when the stored value has another type.
        return prefs.getBoolean(pref.getKey(), defValue);
    }

    public static float getFloat(SharedPreferences prefs, Pref pref, float defValue) {
        return prefs.getFloat(pref.getKey(), defValue);
    }

    public static int getInt(SharedPreferences prefs, Pref pref, int defValue) {
        return prefs.getInt(pref.getKey(), defValue);
    }

    public static String getString(SharedPreferences prefs, Pref pref, String defValue) {
        return prefs.getString(pref.getKey(), defValue);
    }

    public static SharedPreferences.Editor putBoolean(SharedPreferences.Editor editor, Pref pref, boolean value) {
        // Nothing is saved until the caller applies or commits the returned editor.
        return editor.putBoolean(pref.getKey(), value);
    }

    public static SharedPreferences.Editor putFloat(SharedPreferences.Editor editor, Pref pref, float value) {
        return editor.putFloat(pref.getKey(), value);
    }

    public static SharedPreferences.Editor putInt(SharedPreferences.Editor editor, Pref pref, int value) {
        return editor.putInt(pref.getKey(), value);
    }

    public static SharedPreferences.Editor putString(SharedPreferences.Editor editor, Pref pref, String value) {
        return editor.putString(pref.getKey(), value);
    }

    public static SharedPreferences.Editor remove(SharedPreferences.Editor editor, Pref pref) {
        return editor.remove(pref.getKey());
    }
}
