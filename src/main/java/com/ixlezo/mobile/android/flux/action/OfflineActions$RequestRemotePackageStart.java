/*
 * Plain action whose only field is a directly assigned packageId.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;

public class OfflineActions$RequestRemotePackageStart extends Action {

	public String packageId;

}
