/*
 * Detects single-finger swipes that start near one of the view's four edges and reports them
 * through a Listener. onTouchEvent() drives the flow. A down event within mTouchSlop of an edge
 * asks the listener through onSwipeBegin(), and each move reports deltas from the starting point.
 * Up, cancel, a second pointer, a refused move or disabling the view each end the swipe through
 * onSwipeEnd(). A non-null mActiveEdge marks an active swipe, and onSwipeEnd() resets all tracking
 * fields.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class EdgeSwipeDetectionView extends FrameLayout {
    @BindDimen(R.dimen.edge_touch_slop) int mTouchSlop;

    /**
     * Holds INVALID_POINTER_ID while no swipe runs. Otherwise it holds the pointer that started
     * the swipe, so only that pointer's events move or end it.
     */
    int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    float mInitX = 0.0f;
    float mInitY = 0.0f;
    float mLastX = 0.0f;
    float mLastY = 0.0f;
    Edge mActiveEdge;
    Listener mListener = null;

    public EdgeSwipeDetectionView(Context context) {
        super(context);

        ButterKnife.bind(this);
    }

    public EdgeSwipeDetectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ButterKnife.bind(this);
    }

    public EdgeSwipeDetectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ButterKnife.bind(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EdgeSwipeDetectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        ButterKnife.bind(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (!isEnabled()) {
            handled = super.onTouchEvent(ev);
        } else if (ev.getPointerCount() != 1) {
            onSwipeEnd();
        } else {
            int pointerId = ev.getPointerId(ev.getActionIndex());

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Edge edge = calculateEdge(ev);

                    if (!hasActiveSwipe() && edge != null) {
                        // The listener's answer is returned directly. True claims the gesture, so
                        // the view receives its later events. False returns without calling super,
                        // so the view does not get the rest of the gesture.
                        return onSwipeBegin(pointerId, edge, ev.getX(), ev.getY());
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (hasActiveSwipe() && pointerId == mActivePointerId) {
                        if (onSwipeMove(ev.getX(), ev.getY())) {
                            return true;
                        } else {
                            // If the listener returns false for a move, the swipe ends and the
                            // move is reported as unhandled.
                            onSwipeEnd();
                            return handled;
                        }
                    }

                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (hasActiveSwipe() && pointerId == mActivePointerId) {
                        onSwipeEnd();

                        return true;
                    }

                    break;
                }
            }

            if (!handled) {
                handled = super.onTouchEvent(ev);
            }
        }

        return handled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the view mid-swipe ends the swipe, so the listener is told it ended; later
        // events of that gesture go to super and skip tracking.
        super.setEnabled(enabled);

        if (hasActiveSwipe()) {
            onSwipeEnd();
        }
    }

    public boolean hasActiveSwipe() {
        return mActiveEdge != null;
    }

    private boolean onSwipeBegin(int activePointerId, Edge edge, float initX, float initY) {
        boolean allowedToSwipe = false;

        if (mListener != null && mListener.onSwipeStart(edge)) {
            allowedToSwipe = true;
            mActivePointerId = activePointerId;
            mActiveEdge = edge;
            mLastX = initX;
            mInitX = mLastX;
            mLastY = initY;
            mInitY = mLastY;
        }

        return allowedToSwipe;
    }

    private boolean onSwipeMove(float newX, float newY) {
        mLastX = newX;
        mLastY = newY;

        // Deltas are measured from the down point, not from the previous move: start (10, 500) and
        // current (210, 520) give deltaX 200 and deltaY 20. With no listener set, the move counts
        // as refused.
        return mListener != null ? mListener.onSwipeMove(mActiveEdge, mLastX - mInitX, mLastY - mInitY) : false;
    }

    private void onSwipeEnd() {
        if (mListener != null) {
            mListener.onSwipeEnd(mActiveEdge, mLastX - mInitX, mLastY - mInitY);
        }

        mActiveEdge = null;
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
        mLastX = 0.0f;
        mInitX = 0.0f;
        mLastY = 0.0f;
        mInitY = 0.0f;
    }

    private Edge calculateEdge(MotionEvent ev) {
        Edge edge = null;

        // Checks run Left, Top, Right, Bottom, so a corner touch goes to the first match. With
        // slop 20 and width 1080, x 10 gives Left and x 1070 gives Right because it exceeds 1060.
        // A point 20 or more pixels from every edge gives null.
        if (ev.getX() < mTouchSlop) {
            edge = Edge.Left;
        } else if (ev.getY() < mTouchSlop) {
            edge = Edge.Top;
        } else if (ev.getX() > getWidth() - mTouchSlop) {
            edge = Edge.Right;
        } else if (ev.getY() > getHeight() - mTouchSlop) {
            edge = Edge.Bottom;
        }

        return edge;
    }

    public enum Edge {
        Left,
        Right,
        Top,
        Bottom
    }

    public interface Listener {
        boolean onSwipeStart(Edge edge);

        boolean onSwipeMove(Edge edge, float deltaX, float deltaY);

        void onSwipeEnd(Edge edge, float deltaX, float deltaY);
    }
}
