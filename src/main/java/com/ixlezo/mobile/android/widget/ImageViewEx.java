/*
 * ImageView that forwards each size change to an optional OnSizeChangedListener, passing itself
 * plus the new and old sizes.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that notifies a listener when its size changes.
 */
public class ImageViewEx extends ImageView {
    private OnSizeChangedListener mOnSizeChangedListener;

    /**
     * Only the attribute-set constructor, the one XML inflation uses, is public; the others are
     * package-private.
     */
    ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ImageViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    ImageViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after super, so the view already reports its new size; with no listener the
        // change is just ignored.
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }
}
