/*
 * Groups one OfflinePackageNearbyStore and one OfflinePackageRemoteStore behind a StoreProxy,
 * handing both to setStores in that order. It exposes read shortcuts: the nearby list, a remote
 * package by id, and whether a remote id is still being requested.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.base.StoreProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Combines the nearby and remote offline package stores.
 */
public class OfflinePackageDataStore extends StoreProxy {
    private OfflinePackageNearbyStore mNearbyStore;
    private OfflinePackageRemoteStore mRemoteStore;

    public OfflinePackageDataStore() {
        List<Store> stores = new ArrayList<>();

        mNearbyStore = new OfflinePackageNearbyStore();
        mRemoteStore = new OfflinePackageRemoteStore();

        // This proxy creates and owns both children, and the getters return the same instances,
        // not copies.
        Collections.addAll(stores, mNearbyStore, mRemoteStore);

        setStores(stores);
    }

    public OfflinePackageNearbyStore getNearbyStore() {
        return mNearbyStore;
    }

    public OfflinePackageRemoteStore getRemoteStore() {
        return mRemoteStore;
    }

    public final List<OfflinePackage> nearbyPackages() {
        return mNearbyStore.get();
    }

    public final OfflinePackage remotePackage(String id) {
        return mRemoteStore.get(id);
    }

    public final boolean isRequestingRemotePackage(String id) {
        return mRemoteStore.isRequesting(id);
    }
}
