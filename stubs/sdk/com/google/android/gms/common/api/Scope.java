// Stand-in for Google Play services' Scope (not served here): an OAuth scope asked for when
// building a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope {

    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    public String getScopeUri() {
        return mScopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
