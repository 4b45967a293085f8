/*
 * Reads avatar URLs and given and family names from a Google+ Person, and a username from an email
 * address, returning null when the input or any object along the chain is null. Every avatar
 * lookup ends in the string overload, which rebuilds the image URL without its "sz" query
 * parameter and appends a new one only for a positive size; PictureType supplies preset sizes.
 */
package com.ixlezo.mobile.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.plus.model.people.Person;

import java.util.Set;

public class GoogleUtils {

    private static final String QUERY_PARAMETER_SIZE = "sz";

    private GoogleUtils() {
    }

    public static String getAvatarUrl(Person person) {
        return getAvatarUrl(person, 0);
    }

    /**
     * One NullPointerException catch covers a null person, image or URL, giving null.
     */
    private static String getAvatarUrl(Person person, int size) {
        String url = null;
        try {
            url = getAvatarUrl(person.getImage().getUrl(), size);
        } catch (NullPointerException e) { }

        return url;
    }

    public static String getAvatarUrl(Person person, PictureType pictureType) {
        return getAvatarUrl(person, pictureType == null ? 0 : pictureType.getSize());
    }

    /**
     * Example: "photo.jpg?sz=50&x=1" with size 200 becomes "photo.jpg?x=1&sz=200"; a size of zero
     * or less leaves no sz at all.
     */
    public static String getAvatarUrl(String url, int size) {
        String result = null;

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon().clearQuery();
            // Names come back as a set, and getQueryParameter returns the first value, so repeated
            // parameters are kept once with their first value.
            Set<String> queryParams = uri.getQueryParameterNames();
            for (String param : queryParams) {
                if (!TextUtils.equals(param, QUERY_PARAMETER_SIZE)) { // Omit size parameter
                    builder.appendQueryParameter(param, uri.getQueryParameter(param));
                }
            }
            if (size > 0) {
                builder.appendQueryParameter(QUERY_PARAMETER_SIZE, String.valueOf(size));
            }
            result = builder.toString();
        } catch (NullPointerException e) { }

        return result;
    }

    public static String getFirstName(Person person) {
        String name = null;
        try {
            name = person.getName().getGivenName();
        } catch (NullPointerException e) { }

        return name;
    }

    public static String getLastName(Person person) {
        String name = null;
        try {
            name = person.getName().getFamilyName();
        } catch (NullPointerException e) { }

        return name;
    }

    public static String getUsername(String email) {
        String username = null;

        try {
            // Text before the first "@", or the whole string when there is none; a string of only
            // "@" characters splits to an empty array, so the index error yields null.
            username = email.split("@")[0];
        } catch (NullPointerException | IndexOutOfBoundsException e) { }

        return username;
    }

    /**
     * Preset sizes sent as the sz value; a null type passes 0, which omits the parameter.
     */
    public enum PictureType {
        SMALL(50),
        NORMAL(100),
        LARGE(200);

        private final int mSize;

        PictureType(int size) {
            mSize = size;
        }

        public int getSize() {
            return mSize;
        }
    }
}
