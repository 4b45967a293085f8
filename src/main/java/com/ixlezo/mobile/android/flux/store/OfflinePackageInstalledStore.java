/*
 * Process-wide list of installed offline packages, created eagerly and registered in its private
 * constructor, so it receives bus actions without any caller registering it. A full retrieval
 * replaces the list, while install and delete actions patch it in place by packageId. Other stores
 * such as NearbyRegionsStore read it and listen for its changes.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.flux.action.OfflineActions;
import com.ixlezo.mobile.android.flux.base.ListStore;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OfflinePackageInstalledStore extends ListStore<OfflinePackage> {
    private static OfflinePackageInstalledStore sInstance = new OfflinePackageInstalledStore();

    public static OfflinePackageInstalledStore getInstance() {
        return sInstance;
    }

    private OfflinePackageInstalledStore() {
        register();
    }

    /**
     * Linear scan by packageId that returns the first match, or null if there is none.
     */
    public OfflinePackage installedPackage(String id) {
        OfflinePackage package_ = null;
        for (OfflinePackage op : get()) {
            if (op.packageId.equals(id)) {
                package_ = op;
                break;
            }
        }

        return package_;
    }

    @Subscribe
    public void onComplete(OfflineActions.InstalledPackagesRetrieved action) {
        clear();
        onRetrieveComplete(action.items);
        onChange();
    }

    @Subscribe
    public void onPackageInstalled(OfflineActions.PackageInstalled action) {
        OfflinePackage installed = action.item;

        // Is this an existing package
        boolean wasReplaced = false;

        List<OfflinePackage> packages = get();
        int max = packages.size();
        for (int i=0; i<max; i++) {
            OfflinePackage op = packages.get(i);
            // Reinstalling a known id replaces the entry at its index and keeps its position; a
            // new id is appended.
            if (op.packageId.equals(installed.packageId)) {
                set(i, installed);
                wasReplaced = true;
                break;
            }
        }

        if (!wasReplaced) {
            add(installed);
        }

        onChange();
    }

    @Subscribe
    public void onPackageDeleted(OfflineActions.DeletePackageComplete action) {
        OfflinePackage deleted = action.item;

        List<OfflinePackage> packages = get();
        int max = packages.size();
        // Removes the first entry with the deleted id and notifies. An unknown id leaves the list
        // untouched and sends no change.
        for (int i=0; i<max; i++) {
            OfflinePackage op = packages.get(i);
            if (op.packageId.equals(deleted.packageId)) {
                remove(i);
                onChange();
                return;
            }
        }
    }
}
