/*
 * Reads a float resource by id, resolving references first. It returns the caller's default when
 * Resources.getValue throws NotFoundException for that id.
 */
package com.ixlezo.mobile.android.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class ResourcesUtils {

    private ResourcesUtils() {}

    public static float getFloat(final Resources resources, final int id, final float defaultValue) {
        float newValue = defaultValue;
        try {
            final TypedValue typedValue = new TypedValue();
            resources.getValue(id, typedValue, true);
            newValue = typedValue.getFloat();
        } catch (final Resources.NotFoundException e) {
            // Use default value
        }
        return newValue;
    }
}
