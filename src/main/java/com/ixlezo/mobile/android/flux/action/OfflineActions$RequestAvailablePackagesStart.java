/*
 * Plain action holding a countryCode, set through a fluent setter that returns this.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;

public class OfflineActions$RequestAvailablePackagesStart extends Action {

	public String countryCode;

	public OfflineActions$RequestAvailablePackagesStart countryCode(String countryCode) {
		this.countryCode = countryCode;
		return this;
	}

}
