package com.ixlezo.mobile.android.util;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * Where an activity is in its lifecycle, as the framework's Activity records it.
 */
public class ActivityUtils {

    private static Field sStoppedField;

    private ActivityUtils() {}

    /**
     * True between onResume and onPause.
     */
    public static boolean isResumed(Activity activity) {
        return activity.isResumed();
    }

    /**
     * True between onStart and onStop (so also while resumed). When the framework's stopped flag
     * can't be read, only a resumed activity counts as started.
     */
    public static boolean isStarted(Activity activity) {
        if (activity.isResumed()) {
            return true;
        }
        try {
            if (sStoppedField == null) {
                Field field = Activity.class.getDeclaredField("mStopped");
                field.setAccessible(true);
                sStoppedField = field;
            }
            return !sStoppedField.getBoolean(activity);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            LogEx.d("Activity stopped state not readable", e);
            return false;
        }
    }
}
