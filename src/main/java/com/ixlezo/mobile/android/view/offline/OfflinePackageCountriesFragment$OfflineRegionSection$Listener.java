/*
 * Callback for a country row tapped in a region section.
 */
package com.ixlezo.mobile.android.view.offline;

import com.ixlezo.citymapsengine.offline.OfflineRegion;

public interface OfflinePackageCountriesFragment$OfflineRegionSection$Listener {
    void onCountrySelected(OfflineRegion region);
}
