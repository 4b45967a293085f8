package com.ixlezo.mobile.android.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a content view above the soft keyboard in a window that lays out under the system bars
 * (where the window itself is not resized for the keyboard): while enabled, the content gets a
 * bottom padding as tall as the part of it the keyboard covers.
 */
public class KeyboardResizeUtil {

    private final View mDecorView;
    private final View mContentView;

    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visibleRect = new Rect();
            mDecorView.getWindowVisibleDisplayFrame(visibleRect);
            int[] location = new int[2];
            mContentView.getLocationOnScreen(location);
            int covered = Math.max(0, location[1] + mContentView.getHeight() - visibleRect.bottom);
            if (mContentView.getPaddingBottom() != covered) {
                mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(),
                        mContentView.getPaddingRight(), covered);
            }
        }
    };

    public KeyboardResizeUtil(View decorView, View contentView) {
        mDecorView = decorView;
        mContentView = contentView;
    }

    public void enable() {
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Stops following the keyboard and takes the padding away again.
     */
    public void disable() {
        mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(),
                mContentView.getPaddingRight(), 0);
    }
}
