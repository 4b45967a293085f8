// Stand-in for Google Play services' Api (not served here): names an API a GoogleApiClient is
// built with, and the stand-in account service (if any) whose sign-in that API needs.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;
    private final String mAccountService;

    /**
     * @param accountService the standin.StandInAccount service that connecting with this API
     *                       signs in, or null when the API needs no account
     */
    public Api(String name, String accountService) {
        mName = name;
        mAccountService = accountService;
    }

    @Override
    public String toString() {
        return mName;
    }

    String getAccountService() {
        return mAccountService;
    }
}
