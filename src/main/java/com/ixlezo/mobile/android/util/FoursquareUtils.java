/*
 * Rewrites the second-to-last '/'-separated segment of a photo URL as WIDTHxHEIGHT or as "cap"
 * plus a size, then rejoins the segments with '/'. Inputs with two or fewer segments come back
 * unchanged.
 */
package com.ixlezo.mobile.android.util;

import java.util.Arrays;
import java.util.Locale;

/**
 * Helpful methods for interacting with the Foursquare API
 */
public class FoursquareUtils {

    public static String photoUrlForSize(String original, int width, int height) {
        String[] strings = original.split("/");
        if (strings.length > 2) {
            // For example, a/b/c with width 100 and height 200 becomes a/100x200/c, and Locale.US
            // keeps the digits ASCII.
            strings[strings.length - 2] = String.format(Locale.US, "%dx%d", width, height);
        }
        return StringUtils.join(Arrays.asList(strings), '/');
    }

    public static String photoUrlForSize(String original, int size) {
        String[] strings = original.split("/");
        if (strings.length > 2) {
            strings[strings.length - 2] = "cap" + size;
        }
        return StringUtils.join(Arrays.asList(strings), '/');
    }

}
