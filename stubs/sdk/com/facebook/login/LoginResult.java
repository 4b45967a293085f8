// Stand-in for the Facebook SDK's LoginResult (Facebook login is not usable here): what a
// successful stand-in login hands to FacebookCallback.onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
