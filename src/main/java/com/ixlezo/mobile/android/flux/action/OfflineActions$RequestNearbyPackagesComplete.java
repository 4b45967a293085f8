/*
 * List action of OfflinePackage results plus LonLat location and radius fields, which are assigned
 * directly because there are no setters.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.base.ListAction;

public class OfflineActions$RequestNearbyPackagesComplete extends ListAction<OfflinePackage> {

	public LonLat location;
	public double radius;
}
