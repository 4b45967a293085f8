/*
 * Paged list of offline packages available for one country code, fetched 20 at a time from offset
 * 0 with MoreContentMode.Zero. Each handler needs both respondToAction and a country code that
 * matches through StringUtils.equals, so one store ignores other countries' results.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class OfflinePackageAvailableStore extends PagedListStore<OfflinePackage> {
    private String mCountryCode;

    public OfflinePackageAvailableStore(String countryCode) {
        super(MoreContentMode.Zero, 0, 20);
        mCountryCode = countryCode;
    }

    @Subscribe
    public void onStart(OfflineActions.RequestAvailablePackagesStart action) {
        if (respondToAction(action) && StringUtils.equals(mCountryCode, action.countryCode)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(OfflineActions.RequestAvailablePackagesComplete action) {
        if (respondToAction(action) && StringUtils.equals(mCountryCode, action.countryCode)) {
            // The second argument is true when originalCount is above zero; a page with
            // originalCount 0 passes false.
            onRetrieveComplete(action.items, action.originalCount > 0);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(OfflineActions.RequestAvailablePackagesFailed action) {
        if (respondToAction(action) && StringUtils.equals(mCountryCode, action.countryCode)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
