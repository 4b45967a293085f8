package com.ixlezo.mobile.android.map;

import com.ixlezo.citymapsengine.BusinessLayerListener;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.MapViewListener;

/**
 * Inheritors of this interface can be delegates of ownership for a MapView
 * and are informed when the owner transitions
 */
public interface MapViewOwnerDelegate extends BusinessLayerListener, MapViewListener {
    /**
     * Informs the Controllers that this map is now associated with its parent container.  This will
     * be called after the map is added to the ViewGroup.
     * Delegates can perform tasks at this point, such as disabling all existing markers/annotations
     *
     * @param mapView The MapView which will be used by this controller
     */
    public void onMapViewOwnershipGranted(IxlezoMapView mapView);

    /**
     * Informs the Controllers that this map is transitioning away from this parent container.
     * Delegates should save data at this point and perform any other necessary tasks prior to
     * the map being disassociated from the Container which previously had ownership.  This
     * will be called BEFORE the mapview is removed from the view hierarchy.
     *
     * @param mapView The MapView which will be used by this controller
     */
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView);
}
