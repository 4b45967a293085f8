// Stand-in for Google Play services' GoogleAuthUtil (not served, no Play services host here): an
// OAuth token for the stand-in Google account, made here without a network call.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import standin.StandInAccount;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * A token (stub.google.token, else a fresh random one) when accountName is the stand-in Google
     * account's e-mail; GoogleAuthException for any other account.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        StandInAccount account = StandInAccount.get("google");
        if (account == null || account.email == null || !account.email.equalsIgnoreCase(accountName)) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        return account.newToken();
    }
}
