/*
 * Map of individually requested offline packages keyed by packageId. Start and failed actions
 * carry the id directly, while completion takes the key from the returned package's packageId.
 * Every handler runs unconditionally and then calls onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.RemoteMapStore;

import org.greenrobot.eventbus.Subscribe;

public class OfflinePackageRemoteStore extends RemoteMapStore<String, OfflinePackage> {
    @Subscribe
    public void onStart(OfflineActions.RequestRemotePackageStart action) {
        onRetrieveStart(action.packageId);
        onChange();
    }

    @Subscribe
    public void onComplete(OfflineActions.RequestRemotePackageComplete action) {
        onRetrieveComplete(action.item.packageId, action.item);
        onChange();
    }

    @Subscribe
    public void onFailed(OfflineActions.RequestRemotePackageFailed action) {
        onRetrieveFailed(action.packageId);
        onChange();
    }
}
