/*
 * Copies each animated Float value of the hide animation straight into the marker's scale, so the
 * marker's size follows the animator frame by frame.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.animation.ValueAnimator;

import com.ixlezo.citymapsengine.Marker;

class HideScaleListener implements ValueAnimator.AnimatorUpdateListener {

    final PersonalizationTooltipSystem system;
    final Marker marker;

    HideScaleListener(PersonalizationTooltipSystem owner, Marker marker)
    {
        system = owner;
        this.marker = marker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {

        // The cast assumes the animator produces Float values, as ofFloat does.
        float t = (Float)valueAnimator.getAnimatedValue();

        marker.setScale(t);
    }
}
