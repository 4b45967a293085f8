/*
 * Shows a personalization tooltip marker on the map for one business once the map stops moving or
 * zooming. Each move or zoom end posts a cancellable timer to the main looper 100 ms later. When
 * it runs, the timer asks the configured data source, or a default that picks the business nearest
 * the view's center if it lies in a central screen box, for data. If that data names a business
 * other than the one shown, the current tooltip is hidden and a new marker is attached to the
 * business and grown from scale 0.001 to 1. The shared fields for marker, business id and the
 * single tracked animation tie showing and hiding together. Ownership grant must come first,
 * because most methods use the map view and layer without null checks.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.mobile.android.map.MapViewController;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.util.CancellableRunnable;
import com.ixlezo.mobile.android.util.ConditionalRunnable;
import com.ixlezo.mobile.android.widget.PersonalizationTooltip;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalizationTooltipSystem implements MapViewOwnerDelegate {

    /**
     * Replaces the default choice of which business gets the tooltip; returning null means nothing
     * new is shown on that timer run.
     */
    public static interface DataSource {
        PersonalizationData getPersonalizationDataForSingleton(PersonalizationTooltipSystem system);
    }

    //---------------------------------------------
    // Private variables

    private final RectF mSocialZoneBounds = new RectF(0.3f, 0.4f, 0.7f, 0.8f);
    /**
     * Returns data only for the business whose location is nearest in meters to the lon/lat under
     * the view's center pixel, and only if that business also projects into the social zone.
     */
    private final DataSource mDefaultDataSource = new DataSource() {
        @Override
        public PersonalizationData getPersonalizationDataForSingleton(PersonalizationTooltipSystem system) {

            // An empty map returns null at once, without touching the map view.
            final HashMap<String,BusinessData> list = mPersonalizationLayer.getBusinessesWithTooltips();
            if(list.size() > 0){
                // Compute closest lon lat to center of map in view
                final LonLat centerLonLat = mMapView.unproject(new PointF(mMapView.getMeasuredWidth()*0.5f,
                        mMapView.getMeasuredHeight()*0.5f));
                BusinessData bestBusiness = null;
                double distanceToCenter = 0;
                for(BusinessData loopBusinessData : new ArrayList<BusinessData>(list.values())){
                    final double loopDistanceToCenter = centerLonLat.getDistanceMeters(loopBusinessData.getLocation());
                    // The first business is always taken; after that only a strictly closer one
                    // replaces it, so ties keep whichever came first in the HashMap's unspecified
                    // iteration order.
                    if(bestBusiness == null || loopDistanceToCenter < distanceToCenter){
                        bestBusiness = loopBusinessData;
                        distanceToCenter = loopDistanceToCenter;
                    }//if
                }//for
                // Only the nearest business is tested against the zone: if it falls outside, null
                // is returned even when a farther business lies inside.
                if (bestBusiness != null && isLonLatInSocialZone(bestBusiness.getLocation())) {
                    final PersonalizationData data = mPersonalizationLayer.getPersonalDataForBusiness(bestBusiness.getBusinessId());
                    if(data != null){
                        return data;
                    }//if
                }//if
                return null;
            }//if

            return null;
        }//getPersonalizationDataForSingleton
    };

    /**
     * Pending timer task, replaced on every move or zoom end, so at most the latest posted task is
     * left uncancelled.
     */
    private QuickviewSocialZoneTimer mTimer = null;

    /**
     * Gates only the starting of new timers; setting it false does not cancel a timer that is
     * already posted.
     */
    private boolean mSocialZoneEnabled = true;
    /**
     * Gates showing only; turning it off leaves a visible tooltip in place.
     */
    private boolean mTooltipEnabled = true;

    /**
     * Set on ownership grant and cleared on revoke; timer, show and hide code dereference it and
     * the layer directly.
     */
    IxlezoMapView mMapView;
    PersonalizationLayer mPersonalizationLayer;

    /**
     * Created lazily on the first show and then reused, moved between markers with
     * presentOnMarker.
     */
    PersonalizationTooltip mPersonalizationTooltip = null;
    /**
     * The marker shown and the business it is attached to; both are null whenever nothing is shown
     * or a hide has begun.
     */
    Marker mPersonalizationTooltipMarker = null;
    String mPersonalizationBusinessId = null;
    /**
     * The one animation tracked at a time, either the grow of a show or the shrink of a hide.
     */
    ValueAnimator mTooltipAnimation = null;
    /**
     * Null means the default data source is used.
     */
    private DataSource mDataSource = null;

    //---------------------------------------------
    // Public Api

    public boolean isTooltipEnabled() { return mTooltipEnabled; }

    /**
     * Returns this for chaining.
     */
    public PersonalizationTooltipSystem setTooltipEnabled(boolean enabled) {
        mTooltipEnabled = enabled;
        return this;
    }

    public boolean isSocialZoneEnabled() { return mSocialZoneEnabled; }

    public PersonalizationTooltipSystem setSocialZoneEnabled(boolean enabled) {
        mSocialZoneEnabled = enabled;
        return this;
    }

    public IxlezoMapView getMapView(){
        return mMapView;
    }//getMapView

    public PersonalizationLayer getPersonalizationLayer(){
        return mPersonalizationLayer;
    }//getPersonalizationLayer

    public PersonalizationTooltipSystem setDataSource(final DataSource dataSource) {
        mDataSource = dataSource;
        return this;
    }//setDataSource

    //---------------------------------------------
    // MapViewOwnerDelegate Code

    @Override
    public void onBusinessEvent(BusinessEvent event) {
    }

    @Override
    public void onTouchEvent(BusinessTouchEvent event) {
    }

    /**
     * Only end events restart the timer, so a burst of ends leaves just the last 100 ms timer
     * live.
     */
    @Override
    public void onMapEvent(MapEvent event) {

        // MOVE_END and ZOOM_END restart the timer; all other types are ignored.
        switch (event.getType()){
            case MapEvent.MOVE_END:
            case MapEvent.ZOOM_END:
                startSocialZoneTimer();
                break;
        }//switch
    }

    @Override
    public void onTouchEvent(MapTouchEvent event) {

        // Hides without a callback; with no tooltip shown this does nothing.
        switch (event.getType()){
            // A tap hides the tooltip with an animation.
            case MapTouchEvent.TAP:
                hidePersonalizationTooltip(false, null);
                break;
        }//switch
    }

    @Override
    public void onUserLocationChange(UserLocation userLocation) {

    }

    @Override
    public void onEnterRegion(int regionID) {

    }

    @Override
    public void onExitRegion(int regionID) {

    }

    //---------------------------------------------
    // Timer helper methods

    private void startSocialZoneTimer() {
        // Stop old timer
        stopSocialZoneTimer();

        // The old timer is stopped even when the zone is disabled, so a move after disabling also
        // drops a pending lookup.
        if(mSocialZoneEnabled){
            // Setup new timer
            mTimer = new QuickviewSocialZoneTimer();
            // Cancelling does not remove the posted runnable; the task still runs after 100 ms and
            // returns early once its cancelled flag is set.
            new Handler(Looper.getMainLooper()).postDelayed(mTimer, 100);
        }
    }//startSocialZoneTimer

    private void stopSocialZoneTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView mapView){
        // Must precede any map event, since the timer and the show and hide paths use these
        // references.
        mMapView = mapView;
        mPersonalizationLayer = MapViewController.getInstance().getPersonalizationLayer();
    }//onMapViewOwnershipGranted

    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView){
        // The timer is stopped first so a pending task cannot show a tooltip after revoke; the
        // hide is immediate so the marker is removed while mMapView is still set.
        stopSocialZoneTimer();
        hidePersonalizationTooltip(true, null);
        mMapView = null;
        mPersonalizationLayer = null;
    }//onMapViewOwnershipRevoking

    //===============================================
    // Timer task

    private final class QuickviewSocialZoneTimer extends CancellableRunnable {

        @Override
        public void run(){
            // Runs on the main looper, where the show and hide paths and their animators run.
            if (!isCancelled()) {
                // Find an item that should be shown as a quick view
                final PersonalizationData data = findPersonalizationData();

                // Skips null data, data without a business id, and the business already shown, so
                // repeated moves over one business do not re-animate it; after a hide clears the
                // id, the same business can be shown again.
                if (data != null
                        && data.getBusinessId() != null
                        && !data.getBusinessId().equals(mPersonalizationBusinessId)) {

                    showPersonalizationTooltip(data, false, null);
                }//if
            }//if
        }//run
    }//QuickviewSocialZoneTimer

    PersonalizationData findPersonalizationData() {

        // A custom data source takes precedence over the default.
        if(mDataSource != null){
            return mDataSource.getPersonalizationDataForSingleton(this);
        }else{
            return mDefaultDataSource.getPersonalizationDataForSingleton(this);
        }
    }

    /**
     * The zone spans 30%–70% of measured width and 40%–80% of height, edges included. Example: in
     * a 1000×2000 view, pixel (500, 900) is inside; (250, 900) is outside because 250 < 300; y =
     * 1600 lies on the edge and counts as inside.
     */
    public boolean isLonLatInSocialZone(LonLat lonLat) {
        final PointF pixel = mMapView.project(lonLat);
        final int width = mMapView.getMeasuredWidth();
        final int height = mMapView.getMeasuredHeight();
        if (pixel.x < (width * mSocialZoneBounds.left) ||
                pixel.y < (height * mSocialZoneBounds.top) ||
                pixel.x > (width * mSocialZoneBounds.right) ||
                pixel.y > (height * mSocialZoneBounds.bottom)) {
            return false;
        }

        return true;
    }


    //==============================================

    final Marker createTooltip() {
        // Anchored at its bottom center so the tooltip sits above the attachment point; a z-index
        // of 10000 draws it over other markers.
        final Marker marker = new Marker.Builder(getMapView().getContext()).attachmentAnchorPoint(0.5f, 0.25f).anchorPoint(0.5f, 1.0f).zIndex(10000).highlight(Color.WHITE).build();
        marker.setParentInheritance(false, true, false);
        return marker;
    }

    /**
     * The runnable gets false when tooltips are disabled, when the data has no deal, event or
     * stream item, when the hide fails, when the map view is gone, or when the grow is cancelled;
     * it gets true once the tooltip is fully shown.
     */
    void showPersonalizationTooltip(final PersonalizationData data, final boolean immediate, final ConditionalRunnable runnable) {
        if(!mTooltipEnabled){
            if(runnable != null){
                runnable.run(false);
            }//if
            return;
        }//if

        if(mPersonalizationTooltip == null){
            mPersonalizationTooltip = new PersonalizationTooltip(mMapView.getContext());
        }

        // Detaches the reused view from its old marker before it is repopulated.
        mPersonalizationTooltip.presentOnMarker(null);

        // Check if personalization is appropriate
        if (data.hasDealStream() || data.hasEventStream()){
            mPersonalizationTooltip.populateFromDeal(data.getDeals().get(0));
        }else if (data.hasStreamItem()) {
            mPersonalizationTooltip.populateFromActivityItem(data.getActivityItems().get(0));
        }else{
            if(runnable != null) runnable.run(false);
            return;
        }

        // The new marker is built only in the hide callback, so an old tooltip finishes shrinking
        // before its replacement appears.
        hidePersonalizationTooltip(false, new ConditionalRunnable() {
            @Override
            public void run(boolean success) {
                // mMapView may have been cleared by a revoke while the hide animation ran.
                if (!success || mMapView == null) {
                    if(runnable != null){
                        runnable.run(false);
                    }//if

                } else {

                    mPersonalizationBusinessId = data.getBusinessId();
                    mPersonalizationTooltipMarker = createTooltip();
                    mPersonalizationTooltip.presentOnMarker(mPersonalizationTooltipMarker);


                    // Show tooltip
                    mPersonalizationTooltipMarker.setScale(0.001f);
                    mMapView.getBusinessLayer().addMarkerToBusiness(mPersonalizationBusinessId, mPersonalizationTooltipMarker);

                    // Cancel existing animations
                    cancelPersonalizationAnimation();

                    // Animate tooltip
                    if (immediate) {
                        mPersonalizationTooltipMarker.setScale(1.0f);
                        if(runnable != null){
                            runnable.run(true);
                        }//if
                    } else {
                        // Grows over 300 ms with deceleration.
                        mTooltipAnimation = ValueAnimator.ofFloat(0.001f, 1.0f);
                        mTooltipAnimation.setDuration(300);
                        mTooltipAnimation.setInterpolator(new DecelerateInterpolator());
                        // Captured so the listener keeps scaling this marker even after the field
                        // points to another one.
                        final Marker marker = mPersonalizationTooltipMarker;
                        mTooltipAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator animation) {
                                final Float value = (Float) animation.getAnimatedValue();
                                marker.setScale(value);
                            }//onAnimationUpdate
                        });
                        mTooltipAnimation.addListener(new Animator.AnimatorListener() {
                            // Android calls onAnimationEnd after onAnimationCancel; this flag
                            // keeps the runnable from getting true after it already got false.
                            private boolean mCancelled = false;
                            @Override public void onAnimationStart(final Animator animation) { }
                            @Override public void onAnimationRepeat(final Animator animation) { }
                            @Override public void onAnimationEnd(final Animator animation) {
                                if(runnable != null && !mCancelled){
                                    runnable.run(true);
                                }
                            }//onAnimationEnd
                            @Override public void onAnimationCancel(final Animator animation) {
                                mCancelled = true;
                                if(runnable != null){
                                    runnable.run(false);
                                }
                            }//onAnimationCancel
                        });
                        mTooltipAnimation.start();
                    }//if
                }//if
            }//run
        });
    }//showPersonalizationTooltip

    /**
     * The runnable gets true when nothing is shown or the marker has been removed, and false if
     * the shrink is cancelled.
     */
    private void hidePersonalizationTooltip(final boolean immediate, final ConditionalRunnable runnable) {
        if (mPersonalizationTooltipMarker == null) {
            if(runnable != null){
                runnable.run(true);
            }//if
            return;
        }//if

        // Cancelling a running grow makes its cancel listener report false to the pending show's
        // runnable.
        cancelPersonalizationAnimation();

        // Hide tooltip
        final Marker marker = mPersonalizationTooltipMarker;
        final String businessId = mPersonalizationBusinessId;
        // Cleared before the shrink starts, so a show begun during the shrink finds no current
        // marker and can proceed.
        mPersonalizationTooltipMarker = null;
        mPersonalizationBusinessId = null;

        if (immediate) {
            // The immediate path removes the marker on the calling thread; the animated path posts
            // removal to the map thread.
            mMapView.getBusinessLayer().removeMarkerFromBusiness(businessId, marker);
            mPersonalizationTooltipMarker = null;
            mPersonalizationBusinessId = null;

            if(runnable != null){
                runnable.run(true);
            }//if
        } else {
            // Duration scales with the current size, keeping the shrink rate constant: a tooltip
            // cut off at scale 0.5 shrinks in 150 ms, a full one in 300 ms.
            final float currentScale = marker.getScale();
            mTooltipAnimation = ValueAnimator.ofFloat(currentScale, 0.0f);
            mTooltipAnimation.setDuration((long) (300 * currentScale));
            mTooltipAnimation.setInterpolator(new AccelerateInterpolator());
            mTooltipAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final Float value = (Float) animation.getAnimatedValue();
                    marker.setScale(value);
                }//onAnimationUpdate
            });
            mTooltipAnimation.addListener(new Animator.AnimatorListener() {
                private boolean mCancelled = false;
                @Override public void onAnimationStart(final Animator animation) { }
                @Override public void onAnimationRepeat(final Animator animation) { }
                @Override public void onAnimationEnd(final Animator animation) {
                    // The field was cleared when the hide began; this clears it only if it still
                    // holds this marker, so a tooltip shown in the meantime is kept.
                    if (marker == mPersonalizationTooltipMarker) {
                        mPersonalizationTooltipMarker = null;

                    }//if
                    if (mMapView != null) {
                        // Copied so the posted task uses this view even if the field is cleared
                        // before the task runs.
                        final IxlezoMapView mapView = mMapView;
                        mapView.postToMapThread(new Runnable() {
                            @Override
                            public void run() {
                                mapView.getBusinessLayer().removeMarkerFromBusiness(businessId, marker);
                            }
                        });
                    }
                    if(runnable != null && !mCancelled){
                        runnable.run(true);
                    }//if
                }//onAnimationEnd
                // A cancelled shrink removes the marker at once rather than leaving it at a
                // partial scale.
                @Override public void onAnimationCancel(final Animator animation) {
                    mCancelled = true;
                    if (mMapView != null) {
                        mMapView.getBusinessLayer().removeMarkerFromBusiness(businessId, marker);
                    }
                    if(runnable != null){
                        runnable.run(false);
                    }//if
                }//onAnimationCancel
            });
            mTooltipAnimation.start();
        }//if
    }//hidePersonalizationTooltip

    /**
     * Leaves mTooltipAnimation null in every case; cancel() calls the running animation's cancel
     * listener, which reports false to that animation's runnable.
     */
    final void cancelPersonalizationAnimation() {
        if (mTooltipAnimation != null) {
            if (mTooltipAnimation.isRunning()) {
                final ValueAnimator animation = mTooltipAnimation;
                mTooltipAnimation = null;
                animation.cancel();
            }//if
        }//if
        mTooltipAnimation = null;
    }//cancelPersonalizationAnimation

}//PersonalizationTooltipSystem
