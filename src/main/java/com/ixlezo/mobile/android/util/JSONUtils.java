package com.ixlezo.mobile.android.util;

import com.ixlezo.mobile.android.model.request.DateTimeTypeAdapter;
import com.google.gson.e;
import com.google.gson.k;

import java.lang.reflect.Type;
import java.util.Date;

public class JSONUtils {

    private JSONUtils() {}

    public static String toJson(Object o) {

        e gson = createGson();

        return gson.a(o);
    }

    /**
     * Copies by serializing and then parsing, so only what survives the JSON round trip is copied.
     */
    public static <T> T cloneViaJson(T o, Class<T> clazz) {

        e gson = createGson();

        String json = gson.a(o);

        return gson.a(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {

        e gson = createGson();
        return gson.a(json, clazz);
    }

    /**
     * A fresh instance is built on every call. Dates use DateTimeTypeAdapter in both directions.
     */
    private static e createGson() {

        // Date values are read and written through DateTimeTypeAdapter
        return new k()
                .a()
                .a((Type) Date.class, (Object) new DateTimeTypeAdapter())
                .b();
    }
}
