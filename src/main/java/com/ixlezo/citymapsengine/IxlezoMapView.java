package com.ixlezo.citymapsengine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import com.ixlezo.citymapsengine.options.BusinessLayerOptions;
import com.ixlezo.citymapsengine.options.IxlezoMapViewOptions;
import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.MapViewOptions;
import com.ixlezo.citymapsengine.options.RegionLayerOptions;
import com.ixlezo.citymapsengine.options.VectorLayerOptions;

/**
 * Map view preset with base, buildings, business and region layers. The layers are built once per
 * process and shared by later instances through sImpl.
 */
public class IxlezoMapView extends MapView {
	
	/**
	 * Read by native map creation. apiKey stays null when neither the options nor the manifest
	 * provide one.
	 */
	protected static class IxlezoMapDescription extends MapView.MapDescription {
		public String apiKey;
	}

	protected class IxlezoMapViewImpl {
		private VectorLayer mBaseLayer;
		private VectorLayer mBuildingsLayer;
		private BusinessLayer mBusinessLayer;
		private RegionLayer mRegionLayer;
	}
    
	/**
	 * Process-wide. It holds the first view's layers so later views reuse them instead of creating
	 * new ones.
	 */
	private static IxlezoMapViewImpl sImpl;

	private VectorLayer mBaseLayer;
	private BusinessLayer mBusinessLayer;
	private RegionLayer mRegionLayer;
	private VectorLayer mBuildingsLayer;
	
	static {
		sImpl = null;
	}
	
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	// MapView Callbacks
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
    public IxlezoMapView(Context context, IxlezoMapViewOptions options) {
		super(context, options);

		// On low-end devices, six map options get fixed values when the view is constructed.
		if(DeviceType.isLowEnd(context)) {
			setMapOption(MAP_OPTION_UPDATE, MAP_OPTION_VALUE_LOW);
			setMapOption(MAP_OPTION_ANIMATION, MAP_OPTION_VALUE_OFF);
			setMapOption(MAP_OPTION_KINETIC_PAN, MAP_OPTION_VALUE_OFF);
			setMapOption(MAP_OPTION_KINETIC_ZOOM, MAP_OPTION_VALUE_OFF);
			setMapOption(MAP_OPTION_KINETIC_ROTATE, MAP_OPTION_VALUE_OFF);
			setMapOption(MAP_OPTION_ROTATION, MAP_OPTION_VALUE_OFF);
		}
    }
    
    @Override
    protected void onInit(int preDrawWidth, int preDrawHeight) {
    	IxlezoMapViewOptions options = (IxlezoMapViewOptions) getOptions();
    	init(options);
    	
    	super.onInit(preDrawWidth, preDrawHeight);
    }
    
	/**
	 * The first view in the process builds the layers and registers them with the map. Later views
	 * only copy references from sImpl: no layer is added or set as base, and mBuildingsLayer is
	 * not restored.
	 */
	private void init(IxlezoMapViewOptions options) {
		if(sImpl == null) {
			sImpl = new IxlezoMapViewImpl();
			mBaseLayer = new VectorLayer(new VectorLayerOptions());
			sImpl.mBaseLayer = mBaseLayer;
			setBaseLayer(sImpl.mBaseLayer);
			
			// Buildings show only at zoom 15 to 30, with levels of detail at 15, 16 and 17, and
			// without background or elevation.
			LayerOptions buildingsLayerOptions = new VectorLayerOptions().backgroundEnabled(false).elevationEnabled(false).dataSource(IxlezoDataSource.defaultBuildingsDataSource()).addLODZoom(15).addLODZoom(16).addLODZoom(17).minZoom(15).maxZoom(30);
			mBuildingsLayer = new VectorLayer(buildingsLayerOptions);
			sImpl.mBuildingsLayer = mBuildingsLayer;
			addLayer(mBuildingsLayer);
			
			mBusinessLayer = new BusinessLayer(new BusinessLayerOptions());
			sImpl.mBusinessLayer = mBusinessLayer;
			addLayer(sImpl.mBusinessLayer);
			
			// The region layer is created and stored but not passed to addLayer here.
			mRegionLayer = new RegionLayer(new RegionLayerOptions());
			sImpl.mRegionLayer = mRegionLayer;
		} else {
			mBaseLayer = sImpl.mBaseLayer;
			mBusinessLayer = sImpl.mBusinessLayer;
			mRegionLayer = sImpl.mRegionLayer;
		}
		
		// Visibility is re-applied from each view's options. Because the layers are shared, this
		// also affects any other view using them.
		mBaseLayer.setVisible(options.getBaseLayerVisible());
		mBusinessLayer.setVisible(options.getBusinessLayerVisible());
		mRegionLayer.setVisible(options.getRegionLayerVisible());
		
		setBackgroundColor(Color.argb(255, 232, 241, 245));
		startUpdatingOrientation();
		startUpdatingLocation();
	}
	
    @Override
    protected void applyOptions(MapViewOptions options, com.ixlezo.citymapsengine.MapView.MapDescription description) {
    	// The base description is filled before the type checks. A wrong options or description
    	// type then throws.
    	super.applyOptions(options, description);
		if(!(options instanceof IxlezoMapViewOptions)) {
			throw new IllegalArgumentException("Must provide a IxlezoMapViewOptions to IxlezoMapView");
		}
		
		if(!(description instanceof IxlezoMapDescription)) {
			throw new IllegalArgumentException("Must provide a IxlezoMapDescription to IxlezoMapView");
		}
		
		IxlezoMapViewOptions cmOptions = (IxlezoMapViewOptions) options;
		IxlezoMapDescription cmDesc = (IxlezoMapDescription) description;

		// A non-empty key in the options wins. Otherwise the manifest meta-data entry
		// com.ixlezo.citymapsengine.API_KEY is used. An empty string in the options counts as
		// absent.
		if(cmOptions.getAPIKey() != null && cmOptions.getAPIKey().length() != 0) {
			cmDesc.apiKey = cmOptions.getAPIKey();
		} else {
			try {
				ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			    Bundle bundle = ai.metaData;
			    
			    if(bundle != null && bundle.containsKey("com.ixlezo.citymapsengine.API_KEY")) {
				   cmDesc.apiKey = bundle.getString("com.ixlezo.citymapsengine.API_KEY");
			    }
			} catch (PackageManager.NameNotFoundException e) {
				// If the package is not found, apiKey is left null and map creation continues.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected long createMap(MapViewOptions options) {
		IxlezoMapDescription desc = new IxlezoMapDescription();
		// A fresh IxlezoMapDescription is built here, so the description type check in
		// applyOptions passes for this path.
		applyOptions(options, desc);
		return nativeCreateIxlezoMap(desc);
	}
	
	private static native long nativeCreateIxlezoMap(Object description);
	
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	// Layer Listening Methods
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	public void setBusinessOnTouchListener(BusinessLayerListener listener) {
		// The business and layer methods need onInit to have run; before that mBusinessLayer is
		// null.
		mBusinessLayer.setBusinessListener(listener);
	}
	
	public BusinessLayer getBusinessLayer() {
		return mBusinessLayer;
	}
	
	public RegionLayer getRegionLayer() {
		return mRegionLayer;
	}
	
	public VectorLayer getVectorLayer() {
		return mBaseLayer;
	}
	
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	// Business Layer Methods
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	/**
	 * Displays businesses on the map using the passed in BusinessFilter.
	 * Passing <code>null</code> removes the active filter.
	 * @param businessFilter to use when filtering businesses.
	 * @see	com.ixlezo.citymapsengine.BusinessFilter
	 */
	public void applyBusinessFilter(BusinessFilter businessFilter) {
		if(businessFilter == null) {
			removeBusinessFilter();
		} else {
			mBusinessLayer.applyBusinessFilter(businessFilter);
			// The region layer is hidden while a filter is active. It is shown again on removal,
			// whatever the option setting was.
			mRegionLayer.setVisible(false);
		}
	}
	
	/**
	 * Removes the active business filter and shows the region layer again.
	 */
	public void removeBusinessFilter() {
		mBusinessLayer.removeBusinessFilter();
		mRegionLayer.setVisible(true);
	}

	/**
	 * Gets the currently active BusinessFilter.
	 * @return Returns the active BusinessFilter.
	 */
	public BusinessFilter getFilter() {
		return mBusinessLayer.getFilter();
	}
	
	/**
	 * Adds a business to the active filter.
	 * @param business The business to add.
	 * @param businessState The state of the business.
	 * @see #applyBusinessFilter(BusinessFilter)
	 * @see com.ixlezo.citymapsengine.BusinessFilter
	 */
	public void addBusinessToActiveFilter(BusinessData business, int businessState) {
		mBusinessLayer.addBusinessToActiveFilter(business, businessState);
	}
	
	/**
	 * Removes a business from the active filter.
	 * @param businessId The id of the business to remove from the active filter.
	 * @see com.ixlezo.citymapsengine.BusinessFilter
	 */
	public void removeBusinessFromActiveFilter(String businessId) {
		mBusinessLayer.removeBusinessFromActiveFilter(businessId);
	}
	
	/**
	 * Sets the specified businessId to the passed in state.
	 * @param businessId The businessId to set.
	 * @param state The new current state of the business.
	 */
	public void setBusinessState(String businessId, int state) {
		mBusinessLayer.setBusinessState(businessId, state);
	}
	
	/**
	 * Resets the states of all active businesses.
	 */
	public void resetBusinessStates() {
		mBusinessLayer.resetBusinessStates();
	}
	
	/**
	 * Adds the businessId to the current blacklist
	 * @param businessId The business id to blacklist
	 */
	public void addBusinessToBlacklist(String businessId) {
		mBusinessLayer.addBusinessToBlacklist(businessId);
	}
	
	/**
	 * Removes businessId from the current blacklist (if it was there)
	 * @param businessId The business id to remove from the blacklist
	 */
	public void removeBusinessFromBlacklist(String businessId) {
		mBusinessLayer.removeBusinessFromBlacklist(businessId);
	}
}
