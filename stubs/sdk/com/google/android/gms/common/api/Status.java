// Stand-in for Google Play services' Status (not served here): success or failure of a call.
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /** Code 0 is success, as ConnectionResult.SUCCESS. */
    public boolean isSuccess() {
        return mStatusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
