// Stand-in for Urban Airship's UAirship (not served here): push and analytics services that only
// keep in memory what the app gives them (readable by tests).
package com.urbanairship;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

public final class UAirship {

    private static UAirship sShared;

    private final Analytics mAnalytics = new Analytics();
    private final PushManager mPushManager = new PushManager();

    private UAirship() {
    }

    /** The one instance; needs no takeOff here. */
    public static synchronized UAirship shared() {
        if (sShared == null) {
            sShared = new UAirship();
        }
        return sShared;
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
