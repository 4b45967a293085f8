package com.ixlezo.mobile.android.widget;

import android.view.View;

/**
 * Implemented by callers that need to hear when a view's size changes.
 */
public interface OnSizeChangedListener {

        /**
         * Called when the size of the given view has changed.
         *
         * @param view The view whose size changed.
         */
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
}
