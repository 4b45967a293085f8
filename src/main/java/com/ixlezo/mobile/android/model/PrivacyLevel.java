/*
 * Maps the privacy setting to and from integer codes, with 0 for public and 1 for private.
 */
package com.ixlezo.mobile.android.model;

public enum PrivacyLevel {

    PUBLIC(0),
    PRIVATE(1);

    public final int mValue;
    PrivacyLevel(int value) { mValue = value; }

    public static PrivacyLevel fromValue(int value) {
        switch (value) {
            // Any code other than 1, such as 2 or -1, falls back to PUBLIC.
            case 1:
                return PRIVATE;
            case 0:
            default:
                return PUBLIC;
        }
    }
}
