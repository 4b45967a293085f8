// Stand-in for Foursquare native OAuth's AccessTokenResponse (not served here): the access token
// of a code exchange, or why there is none.
package com.foursquare.android.nativeoauth.model;

public final class AccessTokenResponse {

    private final String mAccessToken;
    private final Exception mException;

    public AccessTokenResponse(String accessToken, Exception exception) {
        mAccessToken = accessToken;
        mException = exception;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Exception getException() {
        return mException;
    }
}
