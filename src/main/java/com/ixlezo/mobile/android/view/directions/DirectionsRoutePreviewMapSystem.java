/*
 * Draws a route preview on the map: a line along the route's points plus pin markers at the start
 * and end locations, except where a location is the user's own. Lines go into a named feature
 * group and pins into a named marker group, both fetched on ownership grant. setData clears both
 * groups, stores the new route and locations, and redraws. bindData creates only the objects that
 * are still null, so repeated calls do not add duplicates. Revoking clears the groups and drops
 * them. setPadding and zoomToPrimaryRoute fit the camera to the route within padded map bounds.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.FeatureGroup;
import com.ixlezo.citymapsengine.LineFeature;
import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.citymapsengine.MarkerGroup;
import com.ixlezo.citymapsengine.options.LineFeatureOptions;
import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.util.MapUtils;

import java.util.Arrays;

public class DirectionsRoutePreviewMapSystem extends SimpleMapViewOwnerDelegate {
    // IDs
    private static final String FEATURE_GROUP_DIRECTIONS_PREVIEW = "directions_preview";
    /**
     * The same name is used for a feature group and a marker group, which the map view fetches
     * through separate calls.
     */
    private static final String MARKER_GROUP_DIRECTIONS_PREVIEW = "directions_preview";

    // Internal globals
    private final Rect mMapPadding = new Rect();

    // Route data
    private Route mPrimaryRoute = null;
    private DirectionsLocation mStart;
    private DirectionsLocation mEnd;

    // Canvas objects
    private FeatureGroup mRouteFeatureGroup;
    private MarkerGroup mRouteMarkerGroup;
    /**
     * A null value means the object is not drawn yet. bindData checks these fields before creating
     * anything.
     */
    private LineFeature mPrimaryRouteFeature = null;
    private Marker mStartMarker = null;
    private Marker mEndMarker = null;


    public DirectionsRoutePreviewMapSystem() {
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
        // Reference comparison, so passing the same objects again keeps what is drawn. Clearing
        // happens before the fields are replaced.
        if (mPrimaryRoute != primaryRoute || mStart != start || mEnd != end) {
            resetFeatures();
            mPrimaryRoute = primaryRoute;
            mStart = start;
            mEnd = end;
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
            // The bounds cover every route point and are fitted inside the map size minus the
            // padding on each side.
            mapView.zoomToBounds(MapUtils.boundsFromLocations(Arrays.asList(mPrimaryRoute.getPoints())),
                    paddedMapSize, 500, null);
        }
    }

    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
        super.onMapViewOwnershipGranted(mapView);
        // Both groups must be set before bindData adds the line and markers to them.
        mRouteFeatureGroup = mapView.getFeatureGroup(FEATURE_GROUP_DIRECTIONS_PREVIEW);
        mRouteMarkerGroup = mapView.getMarkerGroup(MARKER_GROUP_DIRECTIONS_PREVIEW);
        bindData();
    }

    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
        // The groups are cleared while still referenced, then dropped before the base class
        // releases the map.
        resetFeatures();
        mRouteFeatureGroup = null;
        mRouteMarkerGroup = null;
        super.onMapViewOwnershipRevoking(mapView);
    }

    private void resetFeatures() {
        // Clears every feature and marker in the two named groups. The fields are nulled even when
        // the groups are null, so the next bindData creates fresh objects.
        if (mRouteFeatureGroup != null) {
            mRouteFeatureGroup.removeAllFeature();
        }

        if (mRouteMarkerGroup != null) {
            mRouteMarkerGroup.removeAllMarkers();
        }

        // Null out all objects
        mStartMarker = null;
        mEndMarker = null;
        mPrimaryRouteFeature = null;
    }

    /**
     * The 0.5, 1.0 anchor puts the pin's bottom centre on the location. location.location supplies
     * the position.
     */
    private Marker markerForLocation(Context context, DirectionsLocation location) {
        return new Marker.Builder(context)
                .anchorPoint(0.5f, 1.0f)
                .position(location.location)
                .resource(R.drawable.temp_pin_ixlezo)
                .build();
    }

    private void bindData() {
        IxlezoMapView mapView = getMapView();
        // A null route, or no map view, leaves the map empty.
        if (mapView != null && mPrimaryRoute != null) {

            // Annotation group
            if (mPrimaryRouteFeature == null && mPrimaryRoute.getPoints().length > 0) {
                LineFeatureOptions options = (LineFeatureOptions)(new LineFeatureOptions()
                        .addAll(mPrimaryRoute.getPoints())
                        .fillWidth(5.0f)
                        .fillColor(ContextCompat.getColor(mapView.getContext(), R.color.color_primary)));
                mPrimaryRouteFeature = new LineFeature(options);
                mRouteFeatureGroup.addFeature(mPrimaryRouteFeature);
            }

            // Start & end markers
            if (mStartMarker == null && mStart != null && !mStart.isUserLocation) {
                mStartMarker = markerForLocation(mapView.getContext(), mStart);
                mRouteMarkerGroup.addMarker(mStartMarker);
            }

            if (mEndMarker == null && mEnd != null && !mEnd.isUserLocation) {
                mEndMarker = markerForLocation(mapView.getContext(), mEnd);
                mRouteMarkerGroup.addMarker(mEndMarker);
            }
        }
    }
}
