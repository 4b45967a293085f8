/*
 * Sets the touch slop of an EdgeSwipeDetectionView from the edge_touch_slop dimension, as whole
 * pixels. Unbind has nothing to clear because only a primitive value is bound.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

@SuppressWarnings("ALL")
public class EdgeSwipeDetectionView$$ViewBinder<T extends EdgeSwipeDetectionView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.mTouchSlop = res.getDimensionPixelSize(R.dimen.edge_touch_slop);
    }

    @Override public void unbind(T target) {
    }
}
