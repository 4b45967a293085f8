/*
 * Sends each touch event that reaches this LinearLayout to another ViewGroup, once one has been
 * set; until then, or after it is set back to null, touches are handled as normal. The dispatch,
 * intercept and touch-handling methods each follow the same rule.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A layout View that forwards all touch events to another ViewGroup, if one is set.
 */
public class TouchWrapper extends LinearLayout {

    /**
     * Null means no forwarding.
     */
    private ViewGroup mForwardView;

    public TouchWrapper(Context context) {
        super(context);
    }


    public TouchWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TouchWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing null turns forwarding off again.
     */
    public void setForwardedView(ViewGroup forwardedView) {
        mForwardView = forwardedView;
    }


    /**
     * The target's result decides whether this wrapper intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mForwardView == null)
            return super.onInterceptTouchEvent(ev);

        return mForwardView.onInterceptTouchEvent(ev);
    }


    /**
     * The event is passed unchanged, so its coordinates stay relative to this wrapper, not to the
     * target.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mForwardView == null)
            return super.onTouchEvent(event);

        return mForwardView.onTouchEvent(event);
    }


    /**
     * While a target is set, this wrapper's own children never receive touches, since the event is
     * dispatched to the target instead of down this view's tree.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mForwardView == null)
            return super.dispatchTouchEvent(ev);

        return mForwardView.dispatchTouchEvent(ev);
    }
}
