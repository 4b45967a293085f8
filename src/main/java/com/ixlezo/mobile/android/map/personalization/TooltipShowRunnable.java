/*
 * Runs as the completion of an earlier step and, on success, shows a tooltip for data's business:
 * it records the business id, builds and presents the tooltip marker, adds it to the business on
 * the map, then either sets full scale or starts a 300 ms decelerating scale from 0.001 to 1. The
 * animator is kept in system.mTooltipAnimation, with TooltipShowScaleListener driving the marker's
 * scale and TooltipShowAnimatorListener reporting to completion on end or cancel.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.mobile.android.util.ConditionalRunnable;

class TooltipShowRunnable implements ConditionalRunnable {
    final PersonalizationData data;
    final boolean immediate;
    final ConditionalRunnable completion;
    final PersonalizationTooltipSystem system;

    TooltipShowRunnable(PersonalizationTooltipSystem system, ConditionalRunnable completion, final PersonalizationData data, final boolean immediate)
    {
        this.system = system;
        this.completion = completion;
        this.data = data;
        this.immediate = immediate;
    }

    @Override
    public void run(boolean success)
    {
        // When the earlier step failed or the map view is gone, false is passed on and the
        // system's tooltip fields stay unchanged.
        if(!success || system.mMapView == null)
        {
            if(completion != null) completion.run(false);
            return;
        }

        system.mPersonalizationBusinessId = data.getBusinessId();
        system.mPersonalizationTooltipMarker = system.createTooltip();
        system.mPersonalizationTooltip.presentOnMarker(system.mPersonalizationTooltipMarker);

        //Start the marker nearly invisible so it can scale up
        system.mPersonalizationTooltipMarker.setScale(0.001f);

        system.mMapView.getBusinessLayer().addMarkerToBusiness(system.mPersonalizationBusinessId, system.mPersonalizationTooltipMarker);

        // Called before mTooltipAnimation is reassigned below.
        system.cancelPersonalizationAnimation();

        // The immediate path reports true at once and creates no animator.
        if(immediate)
        {
            system.mPersonalizationTooltipMarker.setScale(1.0f);
            if(completion != null) completion.run(true);
            return;
        }

        system.mTooltipAnimation = ValueAnimator.ofFloat(0.001f, 1.0f);
        system.mTooltipAnimation.setDuration(300);
        system.mTooltipAnimation.setInterpolator(new DecelerateInterpolator());

        // Captured so the scale listener keeps driving this marker even if
        // mPersonalizationTooltipMarker is later replaced or cleared.
        final Marker marker = system.mPersonalizationTooltipMarker;

        system.mTooltipAnimation.addUpdateListener(new TooltipShowScaleListener(this, marker));

        system.mTooltipAnimation.addListener(new TooltipShowAnimatorListener(this));

        system.mTooltipAnimation.start();

    }
}
