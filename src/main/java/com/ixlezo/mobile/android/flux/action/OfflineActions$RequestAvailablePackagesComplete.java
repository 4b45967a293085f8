/*
 * Paged list action of OfflinePackage results tagged with a countryCode, which is set fluently;
 * originalCount has no setter and is assigned directly.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.base.PagedListAction;

public class OfflineActions$RequestAvailablePackagesComplete extends PagedListAction<OfflinePackage>{

	public String countryCode;
	public int originalCount;

	public OfflineActions$RequestAvailablePackagesComplete countryCode(String countryCode) {
		this.countryCode = countryCode;
		return this;
	}

}
