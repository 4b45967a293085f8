/*
 * Sets the marker's scale to each animated Float value of the show animation, e.g. 0.001 at the
 * start and 1.0 at the end, so the tooltip grows in step with the animator.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.animation.ValueAnimator;

import com.ixlezo.citymapsengine.Marker;

class TooltipShowScaleListener implements ValueAnimator.AnimatorUpdateListener {

    final TooltipShowRunnable owner;
    final Marker marker;

    TooltipShowScaleListener(TooltipShowRunnable owner, Marker marker)
    {
        this.owner = owner;
        this.marker = marker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        float t = (Float)valueAnimator.getAnimatedValue();

        marker.setScale(t);
    }
}
