// Stand-in for Urban Airship's CustomEvent (not served here): a named analytics event.
package com.urbanairship.analytics;

public final class CustomEvent {

    public static final class Builder {
        private final String mEventName;

        public Builder(String eventName) {
            mEventName = eventName;
        }

        public CustomEvent create() {
            return new CustomEvent(mEventName);
        }

        /** The same as create (the name of a later SDK version, also called by the app). */
        public CustomEvent build() {
            return create();
        }
    }

    private final String mEventName;

    CustomEvent(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    @Override
    public String toString() {
        return "CustomEvent{" + mEventName + "}";
    }
}
