package com.ixlezo.mobile.android.util;

/**
 * One image of the device's media store, as a {@link PhotoDirectory} holds it.
 */
public class Photo {

    private final int id;
    private final String path;

    /**
     * @param id the media store id of the image
     * @param path where the image is ("file://" + its file path)
     */
    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
