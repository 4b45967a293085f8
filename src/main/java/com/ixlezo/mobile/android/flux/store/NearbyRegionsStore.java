/*
 * Tracks regions near the current map tile, loaded by nearby-region actions while online, and
 * answers which region contains a coordinate. Offline, lookups use regions built from the
 * singleton OfflinePackageInstalledStore instead. register attaches InstalledChangeListener and
 * ConnectivityListener, which reach back into mLastNearbyRegion and mCurrentTile, and unregister
 * detaches them, so the two calls must be paired.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.RegionActions;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NearbyRegionsStore extends ListStore<Region> {
    // This store needs to know whenever offline packages change, which is managed in a singleton store.
    OfflinePackageInstalledStore mInstalledStore = OfflinePackageInstalledStore.getInstance();
    /**
     * Cache for getClosestRegion. ConnectivityListener clears it on every network change.
     */
    Region mLastNearbyRegion = null;
    /**
     * Grid tile of the latest start action. Only a completion for an equal tile is accepted.
     */
    GridPoint mCurrentTile = null;

    private Store.OnChangeListener mInstalledChangedListener = new InstalledChangeListener(this);
    private NetworkConnectivity.Listener mConnectivityListener = new ConnectivityListener(this);

    @Override
    public void register() {
        super.register();
        mInstalledStore.addOnChangeListener(mInstalledChangedListener);

        NetworkConnectivity.getInstance().addListener(mConnectivityListener);

        // If the device is already offline when this registers and the installed store is idle,
        // installed packages are fetched so offline lookups have data.
        if (NetworkConnectivity.getInstance().isOffline() && mInstalledStore.idle()) {
            OfflineActionCreator.requestInstalledPackages();
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        mInstalledStore.removeOnChangeListener(mInstalledChangedListener);
        NetworkConnectivity.getInstance().removeListener(mConnectivityListener);
    }

    @Subscribe
    public void onStart(RegionActions.RequestNearbyRegionsStart action) {
        // Overlapping starts for different tiles don't restart retrieval; the newer tile simply
        // replaces mCurrentTile.
        if (!loading()) {
            onRetrieveStart();
        }

        mCurrentTile = action.gridPoint;
        onChange();
    }

    @Subscribe
    public void onComplete(RegionActions.RequestNearbyRegionsComplete action) {
        if (mCurrentTile != null && mCurrentTile.equals(action.gridPoint)) {
            clear();
            onRetrieveComplete(action.items);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(RegionActions.RequestNearbyRegionsFailed action) {
        onRetrieveFailed();
        onChange();
    }

    public GridPoint currentTile() {
        return mCurrentTile;
    }

    /**
     * Keeps only packages with a non-null region and wraps each in a Region.
     */
    private static List<Region> regionsFromPackages(List<OfflinePackage> packages) {
        return CollectionUtils.transform(
                CollectionUtils.filter(packages, new CollectionUtils.Filter<OfflinePackage>() {
                    @Override
                    public boolean filter(OfflinePackage obj) {
                        return obj.region != null;
                    }
                }),
                new CollectionUtils.Transformer<OfflinePackage, Region>() {
                    @Override
                    public Region transform(OfflinePackage op) {
                        return new Region(op);
                    }
                });
    }

    /**
     * Picks the source list by connectivity. It returns the cached last region if that region
     * still contains the coordinate and is in the list. Otherwise it returns the first region
     * whose bounding box contains the coordinate and caches that match. It returns null when
     * nothing matches.
     */
    public Region getClosestRegion(LonLat coord) {
        List<Region> regions;

        if (NetworkConnectivity.getInstance().isOffline()) {
            regions = regionsFromPackages(mInstalledStore.get());
        } else {
            regions = get();
        }

        if (mLastNearbyRegion != null && mLastNearbyRegion.boundingBox().contains(coord)) {
            if (regions.contains(mLastNearbyRegion)) {
                return mLastNearbyRegion;
            }
        }

        if (regions != null) {
            for (Region item : regions) {
                if (item.boundingBox().contains(coord)) {
                    mLastNearbyRegion = item;
                    return item;
                }
            }
        }

        return null;
    }
}
