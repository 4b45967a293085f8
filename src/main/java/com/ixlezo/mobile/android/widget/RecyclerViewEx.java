/*
 * Extends RecyclerView to report size changes to one optional listener and to absorb exceptions
 * from scrollTo by logging them. It also measures how far down its attached children reach.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.ixlezo.mobile.android.util.LogEx;

public class RecyclerViewEx extends RecyclerView {

    private OnSizeChangedListener mOnSizeChangedListener;
    private boolean mScrollingEnabled;

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }

    /**
     * The listener runs after the parent's handling and receives both the new and the previous
     * sizes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    public boolean isScrollingEnabled() {
        return mScrollingEnabled;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        mScrollingEnabled = scrollingEnabled;
    }

    /**
     * Any exception thrown by the parent's scrollTo is logged at debug level and otherwise
     * ignored, so callers never see it.
     */
    @Override
    public void scrollTo(int x, int y) {
        try {
            super.scrollTo(x, y);
        } catch (Exception e) {
            LogEx.d("Custom recycler view", e);
        }
    }

    /**
     * Returns the lowest bottom edge among the attached children, measured from this view's top,
     * or 0 when there are none. Child bottoms of 100, 250 and 180 give 250. Only attached children
     * are counted.
     */
    public int getContentHeight() {
        int height = 0;

        if (getChildCount() != 0) {

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childTop = child.getTop();
                int childBottom = childTop + child.getHeight();

                height = Math.max(height, childBottom);
            }

        }

        return height;
    }
}
