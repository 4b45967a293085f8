package com.ixlezo.citymapsengine;

import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Class for wrapping Android's native location source.
 * When activated, this class will immediately send a last known location (if it's not null), and register for location change events.
 * When a location change event is received, IxlezoLocationSource will forward it to the LocationChangeListener.
 */
public class IxlezoLocationSource implements LocationListener, LocationSource {
	private volatile LocationChangeListener mListener = null;
	LocationManager mLocationManager = null;
	private Location mLastKnownLocation = null;
	LocationParams mParams = null;
	
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	// Public Methods
	/**
	 * Initializes a LocationSource to push to a MapView.
	 * @param params The LocationParams used to determine how accurate we need locations to be, and how often we need updates.
	 * @param context Context used to get the location service.
	 * @see	com.ixlezo.citymapsengine.LocationSource
	 */
	public IxlezoLocationSource(LocationParams params, Context context) {
		mParams = params;
		if(mParams == null)
			throw new IllegalArgumentException("LocationParams cannot be null.");
		
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Returns the params used to cull location updates
	 * @return	Currently set LocationParams
	 */
	public LocationParams getParams() {
		return mParams;
	}
	
	/**
	 * Sets the location parameters.  Note that these are static - they do not update while a IxlezoLocationSource is used.
	 * @param params The new LocationParams
	 * @see	com.ixlezo.citymapsengine.LocationSource
	 */
	public void setParams(LocationParams params) {
		// Takes effect only on the next activate, because interval and distance are read when
		// updates are registered.
		mParams = params;
	}
	
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	// Native Location Source Methods
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	/** Called when the location has changed. */
	@Override
	public void onLocationChanged(Location location) {
		// Fixes that arrive while inactive are neither cached nor forwarded. This includes fixes
		// between deactivate and the posted removeUpdates.
		LocationChangeListener listener = mListener;
		if(listener != null) {
			mLastKnownLocation = location;
			listener.onLocationChanged(location);
		}

		return;
	}

	/** Called when the provider status changes. */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	 /** Called when the provider is enabled by the user. */
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	/** Called when the provider is disabled by the user. */
	@Override
	public void onProviderDisabled(String provider) {
	}

	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	// Location Source Methods
	///////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////
	@Override
	public void activate(LocationChangeListener listener) {
		// Deactivate posts removal of any earlier registration before the registration below is
		// posted. Both go to the main looper, so they run in that order and the new registration
		// is not undone.
		if(listener == null)
			throw new IllegalArgumentException("LocationChangeListener cannot be null in activate.");
		
		deactivate();

		mListener = listener;

		// 1. Immediately return a last known location, if available.
		Location lkl = getLastKnownLocation();
		if(lkl != null && mListener != null)
			mListener.onLocationChanged(lkl);

		// 2. Register to the location change events from the location source.
		Runnable registerUpdates = new Runnable() {
			public void run() {
				String provider = null;
				if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					provider = LocationManager.GPS_PROVIDER;
				} else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					provider = LocationManager.NETWORK_PROVIDER;
				}
				
				try {
					// Min time is multiplied by 1000 for milliseconds, e.g. 2.5 becomes 2500. Any
					// exception, such as a missing permission, is swallowed and leaves the source
					// active with no updates.
					if(provider != null && mLocationManager.getProvider(provider) != null)
						mLocationManager.requestLocationUpdates(provider, (long)(mParams.getMinTime()*1000), mParams.getMinDistance(), IxlezoLocationSource.this);
				} catch (Exception e) {
					// ignore
				}
			}
		};
		
		// Posting to the main looper lets activate be called from any thread. Location callbacks
		// then arrive on the main thread.
		new Handler(Looper.getMainLooper()).post(registerUpdates);
	}

	@Override
	public void deactivate() {
		// Does nothing when already inactive.
		if(mListener != null) {
			mListener = null;
			
			// Unregister on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					try {
						mLocationManager.removeUpdates(IxlezoLocationSource.this);
					} catch (SecurityException ignore) {
						
					}
				}
			});
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		return;		
	}
	
	@Override
	public Location getLastKnownLocation() {
		Location bestLocation = null;
		if(mLastKnownLocation != null) {
			bestLocation = mLastKnownLocation;
		} else {
			List<String> providers = mLocationManager.getAllProviders();
			for(String p : providers) {
				// Without a cached fix, the most accurate of the providers' last known locations is used.
				try {
					Location l = mLocationManager.getLastKnownLocation(p);
					if(l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()))
						bestLocation = l;
				} catch (SecurityException ignore) {
					// ignore
				}
			}
		}
		
		return bestLocation;
	}
}
