/*
 * Handles the end or cancel of a tooltip hide animation for one marker. On a normal end it clears
 * the system's current tooltip marker if it is this one, posts a RemoveMarkerTask to the map
 * thread and reports true to completion. On cancel it removes the marker at once and reports
 * false. The cancelled flag keeps the end callback that Android sends after a cancel from also
 * reporting true.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.animation.Animator;

import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.mobile.android.util.ConditionalRunnable;

class HideAnimatorListener implements Animator.AnimatorListener {

    final PersonalizationTooltipSystem system;
    final Marker marker;
    final String businessId;
    final ConditionalRunnable completion;
    private boolean cancelled;

    HideAnimatorListener(PersonalizationTooltipSystem owner, final Marker marker, final String businessId, final ConditionalRunnable completion)
    {
        system = owner;
        this.marker = marker;
        this.businessId = businessId;
        this.completion = completion;

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        // Identity check: a newer tooltip marker set after this hide began must stay in place.
        if(marker == system.mPersonalizationTooltipMarker)
        {
            system.mPersonalizationTooltipMarker = null;
        }

        // Once the system is detached (mMapView null), no removal is queued.
        if (system.mMapView != null) {
            //We are still attached to map view, queue up the remove on the map thread
            system.mMapView.postToMapThread(new RemoveMarkerTask(this));
        }

        if (!cancelled && completion != null) {
            completion.run(true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

        // Set before completion runs so the onAnimationEnd that follows a cancel skips
        // completion.run(true).
        cancelled = true;

        if(system.mMapView != null)
        {
            //We are still attached to map view, remove the marker right away
            system.mMapView.getBusinessLayer().removeMarkerFromBusiness(businessId, marker);
        }

        if (completion != null) {
            completion.run(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
