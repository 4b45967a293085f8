/*
 * Adjusts AppBarLayout fling handling during nested scrolling. onNestedPreScroll adds each dy to
 * deltaY, onStopNestedScroll zeroes it, and onNestedFling in between uses that running total to
 * set the sign of the fling velocity before the default handling runs. For a RecyclerView target
 * with upward velocity, the consumed flag passed on depends on how far down the list is.
 */
package com.ixlezo.mobile.android.util.behaviors;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayout.Behavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FixedFlingBehavior extends Behavior {
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;
    /**
     * Sum of pre-scroll dy since the current nested scroll began; only its sign is read.
     */
    private int deltaY = 0;
    private boolean isPositive;

    public FixedFlingBehavior() {}

    public FixedFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            float velocityX,
            float velocityY,
            boolean consumed) {
        isPositive = deltaY > 0;
        // Forces the velocity's sign to match deltaY. For example, deltaY 40 with velocityY -1200
        // gives 1200; deltaY 0 counts as not positive, so 800 becomes -800.
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // consumed is replaced, not combined: it is true only when the first attached child's
            // adapter position is above 3, so position 2 gives false even if the list reported
            // true.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(
                coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            int dx,
            int dy,
            int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        deltaY += dy;
    }

    @Override
    public void onStopNestedScroll(
            CoordinatorLayout coordinatorLayout, AppBarLayout child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        // Reset so the next gesture's direction is not skewed by this one's total.
        this.deltaY = 0;
    }
}
