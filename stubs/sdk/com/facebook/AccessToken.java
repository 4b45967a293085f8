// Stand-in for the Facebook SDK's AccessToken (Facebook login is not usable here): the token a
// stand-in login hands back, kept in memory as the current one.
package com.facebook;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
