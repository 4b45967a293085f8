// Stand-in for Urban Airship's PushManager (not served here): holds the named user; no push.
package com.urbanairship.push;

public final class PushManager {

    private final NamedUser mNamedUser = new NamedUser();

    public PushManager() {
    }

    public NamedUser getNamedUser() {
        return mNamedUser;
    }
}
