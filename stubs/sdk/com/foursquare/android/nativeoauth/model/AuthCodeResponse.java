// Stand-in for Foursquare native OAuth's AuthCodeResponse (not served here): the auth code of a
// sign-in, or why there is none.
package com.foursquare.android.nativeoauth.model;

public final class AuthCodeResponse {

    private final String mCode;
    private final Exception mException;

    public AuthCodeResponse(String code, Exception exception) {
        mCode = code;
        mException = exception;
    }

    public String getCode() {
        return mCode;
    }

    public Exception getException() {
        return mException;
    }
}
