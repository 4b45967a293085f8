// Stand-in for Urban Airship's NamedUser (not served here): keeps the id the app sets, in memory.
package com.urbanairship.push;

public final class NamedUser {

    private String mId;

    NamedUser() {
    }

    public synchronized void setId(String id) {
        mId = id;
    }

    public synchronized String getId() {
        return mId;
    }
}
