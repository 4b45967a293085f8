/*
 * Fades a view out in step with a sibling AppBarLayout in a CoordinatorLayout. It computes the
 * same clamped ratio as the fade-in behavior, from the bar's bottom relative to the view's top
 * over the bar's scroll range less that top, and applies one minus that ratio as alpha.
 */
package com.ixlezo.mobile.android.util.behaviors;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.CoordinatorLayout.Behavior;
import android.util.AttributeSet;
import android.view.View;

public class AppBarFadeOutBehavior extends Behavior<View> {

    public AppBarFadeOutBehavior() {
        super();
    }

    public AppBarFadeOutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getCurrentScrollValue(View child, View dependency) {
        return dependency.getBottom() - child.getTop();
    }

    private float getTotalScrollRange(View child, View dependency) {
        return ((AppBarLayout) dependency).getTotalScrollRange() - child.getTop();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if(dependency instanceof AppBarLayout){
            float alpha = Math.min(1f, Math.max(0f, getCurrentScrollValue(child, dependency) / getTotalScrollRange(child, dependency)));
            // Inverted ratio: for example, bar bottom 300, child top 100 and scroll range 500 give
            // ratio 0.5, so alpha is 0.5; a ratio of 1 hides the view.
            child.setAlpha(1-alpha);
        }
        return false;
    }
}
