/*
 * Converts objects to and from JSON text with Gson, and deep-copies an object by writing it to
 * JSON and reading it back as the given class. Each call builds a fresh Gson from createGson, so
 * all methods share the same null and Date handling.
 */
package com.ixlezo.mobile.android.util;

import com.ixlezo.mobile.android.model.request.DateTimeTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class JSONUtils {

    private JSONUtils() {}

    public static String toJson(Object o) {

        Gson gson = createGson();

        return gson.toJson(o);
    }

    /**
     * The copy holds only what Gson writes and reads back, so transient fields come back at their
     * defaults.
     */
    public static <T> T cloneViaJson(T o, Class<T> clazz) {

        Gson gson = createGson();

        String json = gson.toJson(o);

        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {

        Gson gson = createGson();
        return gson.fromJson(json, clazz);
    }

    private static Gson createGson() {

        // Date values are read and written through DateTimeTypeAdapter
        return new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new DateTimeTypeAdapter())
                .create();
    }
}
