/*
 * Draws start and end dots at a route's first and last points and passes the route to a
 * RoutePresenter, while it owns the map. setData stores the route and locations, removes any dots
 * already drawn and redraws. Ownership grant decodes the dot bitmaps once, fetches the named
 * feature group and draws. Revoking hands off the presenter, removes the dots and drops the group.
 * Drawing needs both a map view and a route with at least one point. The start and end locations
 * are only compared to detect changes, and the dots sit on route points. setPadding and
 * zoomToPrimaryRoute fit the camera to the route within padded map bounds.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.FeatureGroup;
import com.ixlezo.citymapsengine.ImageFeature;
import com.ixlezo.citymapsengine.options.ImageFeatureOptions;
import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.util.MapUtils;

import java.util.Arrays;

/**
 * This map system handles the display of a route on the map.
 */
public class DirectionsRouteOverviewMapSystem extends SimpleMapViewOwnerDelegate {
    /**
     * The name under which the map view hands out the feature group holding the dots.
     */
    private static final String CANVAS_GROUP_DIRECTIONS_OVERVIEW = "directions_overview";
    // Internal globals
    private final Rect mMapPadding = new Rect();

    // Route data
    private Route mPrimaryRoute = null;
    /**
     * Kept only for the change check in setData.
     */
    private DirectionsLocation mStart;
    private DirectionsLocation mEnd;

    // Canvas objects
    private FeatureGroup mCanvasGroup = null;
    /**
     * Non-null only while the dot is in mCanvasGroup. resetFeatures uses them to remove exactly
     * these two features.
     */
    private ImageFeature mStartFeature = null;
    private ImageFeature mEndFeature = null;

    // Route presenters
    private RoutePresenter mRoutePresenter = new RoutePresenter();

    // Bitmaps
    public Bitmap mStartBitmap = null;
    /**
     * Decoded on the first ownership grant and reused on later grants.
     */
    public Bitmap mEndBitmap = null;

    public DirectionsRouteOverviewMapSystem() {
        // Do nothing
    }

    /**
     * Get the primary route displayed by this system.
     */
    public Route getPrimaryRoute() {
        return mPrimaryRoute;
    }

    /**
     * Set the route data. The data can be NULL in which case the map system will be inactive.
     */
    public void setData(Route primaryRoute, DirectionsLocation start, DirectionsLocation end) {
        // Uses a reference comparison, so calling again with the same objects does nothing. The
        // presenter receives the route even when no map is owned.
        if (mPrimaryRoute != primaryRoute || mStart != start || mEnd != end) {
            mPrimaryRoute = primaryRoute;
            mRoutePresenter.setRoute(primaryRoute);
            mStart = start;
            mEnd = end;
            // Old dots are removed before drawing so the group does not gain a second pair.
            resetFeatures();
            bindData();
        }
    }

    /**
     * Set the padding around the map. This is used when zooming to the route.
     */
    public void setPadding(Rect padding) {
        // Values are copied, so later changes to the caller's Rect do not affect this system.
        mMapPadding.left = padding.left;
        mMapPadding.right = padding.right;
        mMapPadding.top = padding.top;
        mMapPadding.bottom = padding.bottom;
    }

    /**
     * Zoom the map to the coverage area of the primary route.
     */
    public void zoomToPrimaryRoute() {
        IxlezoMapView mapView = getMapView();
        if (mPrimaryRoute != null && mapView != null) {

            // Update map center
            Rect paddedMapSize = new Rect(
                    mMapPadding.left, mMapPadding.top,
                    mapView.getWidth() - mMapPadding.right, mapView.getHeight() - mMapPadding.bottom);
            mapView.zoomToBounds(MapUtils.boundsFromLocations(Arrays.asList(mPrimaryRoute.getPoints())),
                    paddedMapSize, 500, null);
        }
    }

    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
        super.onMapViewOwnershipGranted(mapView);

        // Both bitmaps are decoded together, so checking only the start bitmap is enough.
        if (mStartBitmap == null) {
            Context context = mapView.getContext();
            mStartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_nav_dot_start, null);
            mEndBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_nav_dot_end, null);
        }

        // The group must be set before bindData, which adds features to it.
        mCanvasGroup = mapView.getFeatureGroup(CANVAS_GROUP_DIRECTIONS_OVERVIEW);
        mRoutePresenter.onMapViewOwnershipGranted(mapView);
        bindData();
    }

    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
        // Features are removed while mCanvasGroup is still set. Once it is null, resetFeatures can
        // no longer remove them.
        mRoutePresenter.onMapViewOwnershipRevoking(mapView);
        resetFeatures();
        mCanvasGroup = null;
        super.onMapViewOwnershipRevoking(mapView);
    }

    private void resetFeatures() {
        // Without a group nothing is removed, and the feature references are left as they are.
        if (mCanvasGroup != null) {
            if (mStartFeature != null) {
                mCanvasGroup.removeFeature(mStartFeature);
                mStartFeature = null;
            }

            if (mEndFeature != null) {
                mCanvasGroup.removeFeature(mEndFeature);
                mEndFeature = null;
            }
        }
    }

    private void bindData() {
        // Nothing is drawn without a map view. The next ownership grant calls bindData again.
        if (getMapView() != null) {
            // Interactive route
            if (mPrimaryRoute != null && mPrimaryRoute.getPoints().length > 0) {
                mRoutePresenter.setRoute(mPrimaryRoute);
            }

            // Start icon
            if (mPrimaryRoute != null && mPrimaryRoute.getPoints().length > 0) {
                ImageFeatureOptions startOptions = (ImageFeatureOptions) new ImageFeatureOptions()
                        .anchor(0.5f, 0.5f)
                        .position(mPrimaryRoute.getPoints()[0])
                        .image(mStartBitmap);
                mStartFeature = new ImageFeature(startOptions);
                mCanvasGroup.addFeature(mStartFeature);
            }

            // End icon
            if (mPrimaryRoute != null && mPrimaryRoute.getPoints().length > 0) {
                ImageFeatureOptions endOptions = (ImageFeatureOptions) new ImageFeatureOptions()
                        .anchor(0.5f, 0.5f)
                        .position(mPrimaryRoute.getPoints()[mPrimaryRoute.getPoints().length - 1])
                        .image(mEndBitmap);
                mEndFeature = new ImageFeature(endOptions);
                mCanvasGroup.addFeature(mEndFeature);
            }
        }
    }
}
