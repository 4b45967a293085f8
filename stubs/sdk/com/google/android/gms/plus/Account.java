// Stand-in for Google Play services' Plus Account API (not served, and shut down): the e-mail
// of the signed-in stand-in Google account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.StandInAccount;

public final class Account {

    Account() {
    }

    /** The account's e-mail (stub.google.email), or null when none is set. */
    public String getAccountName(GoogleApiClient client) {
        People.checkConnected(client);
        StandInAccount account = StandInAccount.get("google");
        return account == null ? null : account.email;
    }
}
