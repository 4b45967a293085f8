package com.ixlezo.mobile.android.util.objectscompat;

/**
 * java.util.Objects helpers for API levels that lack them.
 */
public class ObjectsCompat {

    private ObjectsCompat() {}

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
