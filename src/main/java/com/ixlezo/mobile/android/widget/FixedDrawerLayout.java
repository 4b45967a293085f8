/*
 * DrawerLayout whose touch interception and touch handling catch any exception from the superclass
 * and report the event as unhandled instead of letting it propagate.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedDrawerLayout extends DrawerLayout {
    public FixedDrawerLayout(Context context) {
        super(context);
    }

    public FixedDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallow exceptions thrown by the drawer's touch handling.
        try { return super.onInterceptTouchEvent(ev); } catch (Exception e) {}
        // Reached only when the superclass threw; false means the event is not intercepted, so
        // child views still receive it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swallow exceptions thrown by the drawer's touch handling.
        try { return super.onTouchEvent(ev); } catch (Exception e) {}
        // False tells the parent the event was not consumed.
        return false;
    }
}
