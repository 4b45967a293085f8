/*
 * Fades a view in step with an AppBarLayout in the same CoordinatorLayout. layoutDependsOn makes
 * any AppBarLayout sibling a dependency, and each time it moves, onDependentViewChanged sets the
 * view's alpha to how far the bar's bottom lies below the view's top, divided by the bar's scroll
 * range less that top, clamped to 0..1.
 */
package com.ixlezo.mobile.android.util.behaviors;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.CoordinatorLayout.Behavior;
import android.util.AttributeSet;
import android.view.View;

public class AppBarFadeInBehavior extends Behavior<View> {

    public AppBarFadeInBehavior() {
        super();
    }

    public AppBarFadeInBehavior(Context context, AttributeSet attrs) {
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
            // The int numerator is divided by a float, so nothing is truncated. For example, bar
            // bottom 300, child top 100 and scroll range 500 give 200 / 400 = 0.5 alpha.
            float alpha = Math.min(1f, Math.max(0f, getCurrentScrollValue(child,dependency) / getTotalScrollRange(child, dependency)));
            child.setAlpha(alpha);
        }
        // False tells the CoordinatorLayout that the child's size and position did not change,
        // only its alpha.
        return false;
    }
}
