// Stand-in for Urban Airship's Analytics (not served here): keeps the events it is given in
// memory, sends none.
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {

    private final List<CustomEvent> mEvents = new ArrayList<>();

    public Analytics() {
    }

    public synchronized void addEvent(CustomEvent event) {
        mEvents.add(event);
    }

    /** The same as addEvent (the name of a later SDK version, also called by the app). */
    public void recordEvent(CustomEvent event) {
        addEvent(event);
    }

    /** Not in the SDK: the events added so far, oldest first, for tests. */
    public synchronized List<CustomEvent> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
