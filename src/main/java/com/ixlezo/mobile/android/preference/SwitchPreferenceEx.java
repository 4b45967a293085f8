package com.ixlezo.mobile.android.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch row whose state is set by the screen showing it (for example from the user's linked
 * accounts) and is not kept in the preferences.
 */
public class SwitchPreferenceEx extends SwitchPreference {

    public SwitchPreferenceEx(Context context) {
        super(context);
        setPersistent(false);
    }

    public SwitchPreferenceEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
    }

    public SwitchPreferenceEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPersistent(false);
    }
}
