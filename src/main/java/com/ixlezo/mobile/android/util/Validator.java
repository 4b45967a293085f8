package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.util.Patterns;

import com.ixlezo.mobile.android.R;

import java.util.regex.Pattern;

/**
 * Checks of the values typed into the account forms. The length limits are those of
 * IxlezoPatterns, and are passed to the invalid-value messages as %1$d and %2$d.
 */
public enum Validator {
    FIRST_NAME(R.string.validator_missing_first_name, R.string.validator_invalid_first_name, 1, 25),
    LAST_NAME(R.string.validator_missing_last_name, R.string.validator_invalid_last_name, 1, 25),
    USERNAME(R.string.validator_missing_username, R.string.validator_invalid_username, 3, 25),
    EMAIL(R.string.validator_missing_email, R.string.validator_invalid_email, 0, 0),
    PASSWORD(R.string.validator_missing_password, R.string.validator_invalid_password, 6, 25),
    CITY(R.string.validator_missing_city, R.string.validator_invalid_city, 1, 25);

    private final int mMissingMessageResId;
    private final int mInvalidMessageResId;
    private final int mMinLength;
    private final int mMaxLength;

    Validator(int missingMessageResId, int invalidMessageResId, int minLength, int maxLength) {
        mMissingMessageResId = missingMessageResId;
        mInvalidMessageResId = invalidMessageResId;
        mMinLength = minLength;
        mMaxLength = maxLength;
    }

    private Pattern getPattern() {
        switch (this) {
            case FIRST_NAME:
            case LAST_NAME:
                return IxlezoPatterns.NAME;
            case USERNAME:
                return IxlezoPatterns.USERNAME;
            case PASSWORD:
                return IxlezoPatterns.PASSWORD;
            case CITY:
                return IxlezoPatterns.CITY;
            default:
                return Patterns.EMAIL_ADDRESS;
        }
    }

    /**
     * An empty (or null) value passes only when it is not required; any other value must match
     * the field's pattern.
     */
    public boolean validate(String value, boolean required) {
        if (value == null || value.length() == 0) {
            return !required;
        }
        return getPattern().matcher(value).matches();
    }

    /**
     * The message telling what is wrong with the value, or "" when it passes validate().
     *
     * @param trim whether surrounding white space is ignored
     */
    public String getMessage(Context context, CharSequence value, boolean required, boolean trim) {
        String text = value == null ? "" : value.toString();
        if (trim) {
            text = text.trim();
        }
        if (validate(text, required)) {
            return "";
        }
        if (text.length() == 0) {
            return context.getString(mMissingMessageResId);
        }
        return context.getString(mInvalidMessageResId, mMinLength, mMaxLength);
    }
}
