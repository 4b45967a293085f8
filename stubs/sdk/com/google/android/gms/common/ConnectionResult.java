// Stand-in for Google Play services' ConnectionResult (not served here): the outcome of a
// GoogleApiClient connection that failed. No failure here has a resolution to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 13;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }

    /** No stand-in failure can be resolved by the user, so there is never a resolution. */
    public boolean hasResolution() {
        return false;
    }

    /** None: there is no resolution (see hasResolution). */
    public PendingIntent getResolution() {
        return null;
    }

    /** Starts nothing: there is no resolution (see hasResolution). */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
