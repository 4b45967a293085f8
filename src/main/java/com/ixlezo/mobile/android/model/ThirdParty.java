package com.ixlezo.mobile.android.model;

import com.ixlezo.mobile.android.util.Pref;

/**
 * An account provider a user can sign up with or link. mValue is the provider name the server
 * takes (also what toString gives); mPreference is where the provider's token is kept.
 */
public enum ThirdParty {
    FACEBOOK("facebook", Pref.FACEBOOK_TOKEN),
    GOOGLE("google", Pref.GOOGLE_TOKEN);

    public final String mValue;
    public final Pref mPreference;

    ThirdParty(String value, Pref preference) {
        mValue = value;
        mPreference = preference;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
