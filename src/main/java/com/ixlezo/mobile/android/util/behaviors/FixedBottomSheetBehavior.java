/*
 * Keeps BottomSheetBehavior usable before its first layout and filters touch streams.
 * onInterceptTouchEvent sets and clears the shared mReceivedDown flag that onTouchEvent checks.
 * mLayoutCalled and mPendingState link setStateSafe and getStateSafe to onLayoutChild, which
 * applies any buffered state.
 */
package com.ixlezo.mobile.android.util.behaviors;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom sheet behavior that buffers state changes until the first layout and ignores touch
 * events that arrive without a preceding down event.
 */
public class FixedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private boolean mLayoutCalled = false;
    /**
     * -1 means no state is pending; each setStateSafe before layout overwrites it, so only the
     * last request is kept.
     */
    private int mPendingState = -1;
    private boolean mReceivedDown = false;

    public FixedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Before layout, reports the buffered state, or STATE_COLLAPSED when none was requested,
     * without asking the base class.
     */
    public int getStateSafe() {
        return mLayoutCalled
                ? getState()
                : mPendingState == -1
                        ? STATE_COLLAPSED
                        : mPendingState; // Default to collapsed.
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mReceivedDown = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mReceivedDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a recorded down returns false and skips the base class, so that
                // gesture is not intercepted.
                if (!mReceivedDown) {
                    // Ignore moves that were not preceded by a down event.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        mLayoutCalled = true;
        if (mPendingState != -1) {
            // Pushes the buffered state through the base restore path by wrapping the current
            // saved state with it, before super.onLayoutChild positions the sheet.
            super.onRestoreInstanceState(
                    parent,
                    child,
                    new SavedState(super.onSaveInstanceState(parent, child), mPendingState));
            mPendingState = -1;
        }
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        boolean retVal = false;
        if (mReceivedDown) {
            try {
                retVal = super.onTouchEvent(parent, child, event);
            } catch (Exception e) {
                mReceivedDown = false;
            }
        }
        return retVal;
    }

    public void setStateSafe(int state) {
        if (mLayoutCalled) {
            setState(state);
        } else {
            mPendingState = state;
        }
    }
}
