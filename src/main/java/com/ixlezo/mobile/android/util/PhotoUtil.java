package com.ixlezo.mobile.android.util;

public class PhotoUtil {

    public static boolean photoUrlIsFoursquare(final String url) {
        return (url != null && url.contains("4sqi.net"));
    }

    public static boolean photoUrlIsIxlezo(final String url) {
        return (url != null && url.contains("ixlezo.com"));
    }

    /**
     * A Foursquare or Ixlezo URL is rewritten for the size, and null or any other URL is
     * returned unchanged. Foursquare is tested first, so a URL containing both substrings goes to
     * FoursquareUtils.
     */
    public static String urlForSize(final String url, final int size) {
        String newUrl = url;
        if (photoUrlIsFoursquare(newUrl)) {
            newUrl = FoursquareUtils.photoUrlForSize(newUrl, size);
        } else if (photoUrlIsIxlezo(newUrl)) {
            newUrl = IxlezoUtils.getImageUrl(newUrl, size);
        }
        return newUrl;
    }

}
