/*
 * Process-wide list of offline packages that have updates, registered on the bus from its private
 * constructor. Update request actions fill it, installing or deleting a package removes that
 * package's entry, and hasUpdate answers membership by packageId.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.ListStore;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OfflinePackageUpdatesStore extends ListStore<OfflinePackage> {
    private static OfflinePackageUpdatesStore sInstance = new OfflinePackageUpdatesStore();

    public static OfflinePackageUpdatesStore getInstance() {
        return sInstance;
    }

    private OfflinePackageUpdatesStore() {
        register();
    }

    @Subscribe
    public void onPackageInstalled(OfflineActions.PackageInstalled action) {
        removePackageFromUpdateList(action.item.packageId);
    }

    @Subscribe
    public void onPackageDeleted(OfflineActions.DeletePackageComplete action) {
        removePackageFromUpdateList(action.item.packageId);
    }

    @Subscribe
    public void requestStart(OfflineActions.RequestAvailableUpdateStart action) {
        onRetrieveStart();
        onChange();
    }

    @Subscribe
    public void requestFailed(OfflineActions.RequestAvailableUpdatesFailed action) {
        onRetrieveFailed();
        onChange();
    }

    @Subscribe
    public void requestComplete(OfflineActions.RequestAvailableUpdatesComplete action) {
        // Completion replaces the whole list rather than merging into it.
        clear();
        onRetrieveComplete(action.items);
        onChange();
    }

    /**
     * Removes only the first entry with this id and notifies only when one was found; with
     * duplicates, later entries remain.
     */
    private void removePackageFromUpdateList(String packageId) {
        List<OfflinePackage> list = get();
        int max = list.size();
        for (int i=0; i<max; i++) {
            if (list.get(i).packageId.equals(packageId)) {
                // this package was just installed or deleted
                remove(i);
                onChange();
                return;
            }
        }
    }

    /**
     * Linear scan by packageId; returns false for an empty list or an id that isn't present.
     */
    public boolean hasUpdate(String packageId) {
        boolean hasUpdate = false;

        for (OfflinePackage item : get()) {
            if (item.packageId.equals(packageId)) {
                hasUpdate = true;
                break;
            }
        }

        return hasUpdate;
    }
}
