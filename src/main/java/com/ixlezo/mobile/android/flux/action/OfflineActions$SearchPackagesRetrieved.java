/*
 * List action of OfflinePackage results plus a directly assigned query string.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.base.ListAction;

public class OfflineActions$SearchPackagesRetrieved extends ListAction<OfflinePackage> {

	public String query;
}
