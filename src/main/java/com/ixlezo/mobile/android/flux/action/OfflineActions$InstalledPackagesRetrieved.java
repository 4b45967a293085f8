/*
 * Action built on ListAction typed to OfflinePackage, with no extra members.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.base.ListAction;

public class OfflineActions$InstalledPackagesRetrieved extends ListAction<OfflinePackage> {

}
