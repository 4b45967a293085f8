/*
 * Keeps a single map view and moves it between registered container views, so whichever container
 * is showing hosts the same map. Containers register with a delegate, and registration,
 * unregistration and each container's attach or detach all rerun updateMapOwner. That method picks
 * the owning container, builds the map the first time an owner exists, and moves the map there.
 * The old delegate is revoked before the map leaves its container, and the new one is granted
 * after the map is added and resumed. Map and business-layer events go only to the current owner,
 * and business additions and removals also feed the personalization layer.
 */
package com.ixlezo.mobile.android.map;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.BusinessLayerListener;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.MapViewListener;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.WebDataSource;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.citymapsengine.options.IxlezoMapViewOptions;
import com.ixlezo.mobile.android.map.personalization.PersonalizationLayer;
import com.ixlezo.mobile.android.util.ActivityUtils;
import com.ixlezo.mobile.android.util.GMSLocationSource;
import com.ixlezo.mobile.android.util.objectscompat.ObjectsCompat;
import com.ixlezo.mobile.android.util.viewcompat.ViewCompat;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Controls transitions of views capable of containing a IxlezoMapView.  This is a singleton.
 */
public class MapViewController {

    /**
     * Created by getInstance on its first call and never cleared, so the map view it holds lives
     * as long as the process.
     */
    private static MapViewController sInstance = null;

    /**
     * Null until the first updateMapOwner call that finds an owner container.
     */
    private IxlezoMapView mMapView;
    /**
     * Built together with mMapView and wraps it, so it is non-null whenever the map's business
     * listener can fire.
     */
    PersonalizationLayer mPersonalizationLayer;
    /**
     * Container the map currently sits in, or null; mCurrentOwner is the delegate registered for
     * it.
     */
    private ViewGroup mCurrentContainer;
    MapViewOwnerDelegate mCurrentOwner;
    /**
     * Keyed by identity, so distinct container instances are separate entries even if equals would
     * match them; registering the same container again replaces its delegate.
     */
    private final Map<ViewGroup, MapViewOwnerDelegate> mContainerMap = new IdentityHashMap<>();

    public static MapViewController getInstance() {
        if(sInstance == null)
            sInstance = new MapViewController();
        return sInstance;
    }

    /**
     * Chooses the owner in two tiers: among containers whose activity is resumed, the one with the
     * greatest hierarchy height wins, and only if none is resumed does the tallest container of a
     * started activity win. A candidate is replaced only by a strictly greater height, so on ties
     * the first container in iteration order keeps the lead, and a container of height 0 is never
     * chosen. Example: A resumed at height 3 and B started at height 7 gives A; if A is only
     * started, B wins.
     */
    public void updateMapOwner() {
        ViewGroup ownerContainer     = null;
        ViewGroup startedContainer   = null;
        int heightOfOwning           = 0;
        int heightOfStarted          = 0;
        
        for(ViewGroup container : mContainerMap.keySet()) {
            Activity currentActivity = ViewCompat.getCurrentActivity(container);
            if(currentActivity != null) {
                if (ActivityUtils.isResumed(currentActivity)) {
                    final int height = ViewCompat.getHierarchyHeight(container);
                    if (height > heightOfOwning) {
                        heightOfOwning = height;
                        ownerContainer = container;
                    }
                }
                else if((heightOfOwning == 0) && ActivityUtils.isStarted(currentActivity)) {
                    final int height = ViewCompat.getHierarchyHeight(container);
                    if (height > heightOfStarted) {
                        heightOfStarted = height;
                        startedContainer = container;
                    }
                }
            }
        }
        // The started candidate may also be null; a null owner detaches the map from its current
        // container below.
        if(ownerContainer == null) {
            ownerContainer = startedContainer;
        }
        
        if(ownerContainer != null) {
            // The map is built on the application context rather than the owner's activity, since
            // the same instance moves between containers of different activities.
            Context applicationContext = ownerContainer.getContext().getApplicationContext();
            
            // if there is no MapView instance, create one
            if(mMapView == null) {
                IxlezoMapViewOptions options = new IxlezoMapViewOptions();
                options.position(MapState.createDefaultMapState(applicationContext).getMapPosition());

                mMapView = new IxlezoMapView(applicationContext, options);
                mMapView.setMapViewListener(mMapViewListener);
                
                mMapView.getBusinessLayer().setBusinessListener(mBusinessListener);
                
                // local mode
                if ("release".equals("development")) {
                    ((WebDataSource)mMapView.getBusinessLayer().getDataSource()).setURL("http://tile.venues.example/venue/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz");
                }
                
                mPersonalizationLayer = new PersonalizationLayer(mMapView);
                
                mMapView.setLocationSource(new GMSLocationSource(applicationContext));
            }
        }
        
        // When the chosen container already holds the map, nothing moves, so repeated calls from
        // attach and detach events do nothing.
        if(!ObjectsCompat.equals(mCurrentContainer, ownerContainer)) {
            // a previous MapView owner
            if(mCurrentContainer != null) {
                // Revoke runs while the map is still inside the old container, as
                // MapViewOwnerDelegate promises.
                mContainerMap.get(mCurrentContainer).onMapViewOwnershipRevoking(mMapView);
                
                // need to be careful here...
                // if the container does not own the mMapView
                // do not bother removing
                if(mMapView.getParent() == mCurrentContainer) {
                    mCurrentContainer.removeView(mMapView);

                    // make the former container redraw and lay itself out again
                    mCurrentContainer.invalidate();
                    mCurrentContainer.forceLayout();

                    // since the map is being moved:
                    // pause mMapView
                    mMapView.onPause();
                }
                mCurrentOwner = null;
            }

            mCurrentContainer = ownerContainer;
            
            // set the new owner as well
            if(mCurrentContainer != null) {
                MapViewOwnerDelegate delegate = mContainerMap.get(mCurrentContainer);
                // Index 0 puts the map beneath the container's other children, so they draw over
                // it; the map is resumed before the grant so the delegate receives a running map.
                mCurrentContainer.addView(mMapView, 0);
                mMapView.onResume();
                delegate.onMapViewOwnershipGranted(mMapView);
                mCurrentOwner = delegate;
            }
        }
    }

    public PersonalizationLayer getPersonalizationLayer() {
        return mPersonalizationLayer;
    }
    
    public void registerMapViewContainer(ViewGroup container, MapViewOwnerDelegate delegate) {
        if(container == null)
            throw new IllegalArgumentException("container may not be null");
        mContainerMap.put(container, delegate);
        if(ViewCompat.isAttachedToWindow(container))
            updateMapOwner();
        container.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
    }

    /**
     * If the removed container owns the map, its delegate is revoked and the map detached here,
     * and both current fields are cleared before the entry is removed; otherwise updateMapOwner
     * would look up the removed container and find no delegate. The final updateMapOwner then
     * hands the map to the best remaining container, if any.
     */
    public void unregisterMapViewContainer(ViewGroup container) {
        if(mOnAttachStateChangeListener != null)
            container.removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
        if(mContainerMap != null) {
            
            // the container being removed owns the map
            if(container == mCurrentContainer && mCurrentOwner != null) {
                mCurrentOwner.onMapViewOwnershipRevoking(mMapView);

                if(mMapView.getParent() == mCurrentContainer) {
                    mCurrentContainer.removeView(mMapView);

                    // make the former container redraw and lay itself out again
                    mCurrentContainer.invalidate();
                    mCurrentContainer.forceLayout();

                    // since the map is being moved:
                    // pause mMapView
                    mMapView.onPause();
                }

                mCurrentOwner    = null;
                mCurrentContainer = null;
            }
            mContainerMap.remove(container);
        }
        
        updateMapOwner();
    }

    private final View.OnAttachStateChangeListener mOnAttachStateChangeListener =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    updateMapOwner();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    updateMapOwner();
                }
            };

    /**
     * Each callback goes only to the current owner; events arriving while no container owns the
     * map are dropped.
     */
    private final MapViewListener mMapViewListener = new MapViewListener() {
        @Override
        public void onMapEvent(MapEvent mapEvent) {
            if(mCurrentOwner != null)
                mCurrentOwner.onMapEvent(mapEvent);
        }

        @Override
        public void onTouchEvent(MapTouchEvent mapTouchEvent) {
            if(mCurrentOwner != null)
                mCurrentOwner.onTouchEvent(mapTouchEvent);
        }

        @Override
        public void onUserLocationChange(UserLocation userLocation) {
            if(mCurrentOwner != null)
                mCurrentOwner.onUserLocationChange(userLocation);
        }

        @Override
        public void onEnterRegion(int i) {
            if(mCurrentOwner != null)
                mCurrentOwner.onEnterRegion(i);
        }

        @Override
        public void onExitRegion(int i) {
            if(mCurrentOwner != null)
                mCurrentOwner.onExitRegion(i);
        }
    };

    /**
     * The layer is updated even with no owner, so personalization keeps every added and removed
     * business while the map is unowned.
     */
    private final BusinessLayerListener mBusinessListener = new BusinessLayerListener() {
        @Override
        public void onBusinessEvent(BusinessEvent businessEvent) {

            // ADDED adds and REMOVED removes a business in the personalization layer, before the
            // owner sees the event. Other types go only to the owner.
            switch(businessEvent.getType()) {
                case BusinessEvent.ADDED:
                    // defer onto the personalization layer
                    mPersonalizationLayer.businessAdded(businessEvent.getBusiness());
                    break;
                case BusinessEvent.REMOVED:
                    // defer onto the personalization layer
                    mPersonalizationLayer.businessRemoved(businessEvent.getBusiness());
                    break;
            }
            
            if(mCurrentOwner != null)
                mCurrentOwner.onBusinessEvent(businessEvent);
        }

        @Override
        public void onTouchEvent(BusinessTouchEvent businessTouchEvent) {
            if(mCurrentOwner != null)
                mCurrentOwner.onTouchEvent(businessTouchEvent);
        }
    };
    
}
