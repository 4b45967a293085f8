package com.ixlezo.mobile.android.util.viewcompat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

/**
 * View helpers that differ by API level; the implementation for the running level is picked once.
 */
public abstract class ViewCompat {

    private static final ViewCompat IMPL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            ? new ViewCompatJellyBean() : new ViewCompatBase();

    public abstract boolean isAttachedToWindowImpl(View view);

    public abstract void setBackgroundImpl(View view, Drawable background);

    public static boolean isAttachedToWindow(View view) {
        return IMPL.isAttachedToWindowImpl(view);
    }

    /**
     * How high the view stands in its hierarchy: the number of views from it up to the root.
     */
    public static int getHierarchyHeight(View view) {
        int height = 0;
        View current = view;
        while (current != null) {
            height++;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return height;
    }

    /**
     * The activity whose context the view was made with, or null when its context is no activity
     * (for example the application context).
     */
    public static Activity getCurrentActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
