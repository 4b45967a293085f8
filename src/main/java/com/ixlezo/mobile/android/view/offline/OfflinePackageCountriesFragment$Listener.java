/*
 * Callback for a region picked in the countries fragment.
 */
package com.ixlezo.mobile.android.view.offline;

import com.ixlezo.citymapsengine.offline.OfflineRegion;

public interface OfflinePackageCountriesFragment$Listener {
    void onRegionSelected(OfflineRegion region);
}
