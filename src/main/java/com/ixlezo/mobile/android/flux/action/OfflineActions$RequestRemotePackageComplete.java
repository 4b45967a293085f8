/*
 * Action built on SingleItemAction typed to OfflinePackage, with no extra members.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;

public class OfflineActions$RequestRemotePackageComplete extends SingleItemAction<OfflinePackage> {

}
