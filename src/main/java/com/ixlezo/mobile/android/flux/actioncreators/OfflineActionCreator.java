/*
 * Connects the offline map package manager to the dispatcher. Most request methods publish a start
 * action, call the manager with a listener, and publish a completion action from the callback.
 * Lists from the nearby, update, available and search queries keep only packages whose version is
 * at or below a cap. The cap comes from the session config, or from the manager's required package
 * version when the config gives none, and it is read once before each call. Installed-package
 * reads and package-installed notices are published directly, with no start action.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;

import com.ixlezo.citymapsengine.BooleanCompletion;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.action.OfflineActions.DeletePackageComplete;
import com.ixlezo.mobile.android.flux.action.OfflineActions.DeletePackageStart;
import com.ixlezo.mobile.android.flux.action.OfflineActions.InstalledPackagesRetrieved;
import com.ixlezo.mobile.android.flux.action.OfflineActions.PackageInstalled;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestAvailablePackagesComplete;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestAvailablePackagesStart;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestAvailableUpdateStart;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestAvailableUpdatesComplete;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestCountriesComplete;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestCountriesFailed;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestCountriesStart;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestNearbyPackagesComplete;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestNearbyPackagesStart;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestRemotePackageComplete;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestRemotePackageFailed;
import com.ixlezo.mobile.android.flux.action.OfflineActions.RequestRemotePackageStart;
import com.ixlezo.mobile.android.flux.action.OfflineActions.SearchPackagesRetrieved;
import com.ixlezo.mobile.android.flux.action.OfflineActions.SearchPackagesStart;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.Config;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineActionCreator {

    /**
     * Returns the config's mOfflinePackageVersion when the config exists and the value is nonzero,
     * and defaultMax otherwise. With a config value of 5 and a default of 3, the cap is 5 and
     * versions 4 and 5 pass; with no config, the cap is 3.
     */
    private static int maxOfflineVersion(Context context, int defaultMax) {
        int max = defaultMax;
        Config c = SessionManager.getInstance(context).getConfig();
        if(c != null && c.mOfflinePackageVersion != 0) {
            max = c.mOfflinePackageVersion;
        }
        return max;
    }

    public static void requestNearbyPackages(Context context, final LonLat location, final double radius, int maxCount) {
        // The cap is fixed before the asynchronous call, so the filter uses the value from request
        // time.
        final int maxVersion = maxOfflineVersion(context, OfflinePackageManager.getInstance().requiredPackageVersion());
        final Dispatcher instance = Dispatcher.getInstance();
        instance.publish(new RequestNearbyPackagesStart());
        OfflinePackageManager.getInstance().nearbyPackages(location, radius, maxCount, new OfflinePackageManager.PackageListener() {
            @Override
            public void onPackagesRetrieved(ArrayList<OfflinePackage> arrayList) {
                // Keeps o.version <= maxVersion: with a cap of 3, versions 2 and 3 stay and
                // version 4 is dropped.
                List<OfflinePackage> packages = CollectionUtils.filter(arrayList, new CollectionUtils.Filter<OfflinePackage>() {
                    @Override
                    public boolean filter(OfflinePackage o) {
                        return o.version <= maxVersion;
                    }
                });
                RequestNearbyPackagesComplete complete = new RequestNearbyPackagesComplete();
                // The request's location and radius are copied into the result so a receiver can
                // match it to the query that produced it.
                complete.location = location;
                complete.radius = radius;
                complete.items = packages;
                instance.publish(complete);
            }
        });
    }

    public static void requestAvailableUpdates(Context context) {
        final int maxVersion = maxOfflineVersion(context, OfflinePackageManager.getInstance().requiredPackageVersion());
        final Dispatcher instance = Dispatcher.getInstance();
        instance.publish(new RequestAvailableUpdateStart());
        // checkForUpdates takes no version argument, so the cap is applied only to the returned
        // list.
        OfflinePackageManager.getInstance().checkForUpdates(new OfflinePackageManager.PackageListener() {
            @Override
            public void onPackagesRetrieved(ArrayList<OfflinePackage> arrayList) {
                List<OfflinePackage> packages = CollectionUtils.filter(arrayList, new CollectionUtils.Filter<OfflinePackage>() {
                    @Override
                    public boolean filter(OfflinePackage o) {
                        return o.version <= maxVersion;
                    }
                });
                RequestAvailableUpdatesComplete complete = new RequestAvailableUpdatesComplete();
                complete.items = packages;
                instance.publish(complete);
            }
        });
    }

    public static void requestAvailablePackages(Context context, final int limit, final int offset, String countryCode) {
        final int maxVersion = maxOfflineVersion(context, OfflinePackageManager.getInstance().requiredPackageVersion());
        final Dispatcher instance = Dispatcher.getInstance();
        instance.publish(new RequestAvailablePackagesStart().countryCode(countryCode));
        // The completion action is created before the call and holds limit, offset and country
        // code; the callback fills in the remaining fields.
        final RequestAvailablePackagesComplete complete = new RequestAvailablePackagesComplete().countryCode(countryCode);
        complete.limit = limit;
        complete.offset = offset;
        // The country code is lowercased for the manager, and null is passed through as null; the
        // start and complete actions keep the code as given.
        OfflinePackageManager.getInstance().availablePackages(limit, offset, countryCode == null ? null : countryCode.toLowerCase(), new OfflinePackageManager.PackageListener() {
            @Override
            public void onPackagesRetrieved(ArrayList<OfflinePackage> arrayList) {
                List<OfflinePackage> packages = CollectionUtils.filter(arrayList, new CollectionUtils.Filter<OfflinePackage>() {
                    @Override
                    public boolean filter(OfflinePackage o) {
                        return o.version <= maxVersion;
                    }
                });
                // originalCount is the size before filtering. For example, a page of 20 with 3
                // packages over the cap gives originalCount 20 and 17 items.
                complete.originalCount = arrayList.size();
                complete.items = packages;
                instance.publish(complete);
            }
        });
    }

    /**
     * Reads installed packages synchronously; no start action is published and no version cap is
     * applied.
     */
    public static void requestInstalledPackages() {
        InstalledPackagesRetrieved action = new InstalledPackagesRetrieved();
        action.items = OfflinePackageManager.getInstance().installedPackages();
        Dispatcher.getInstance().publish(action);
    }


    /**
     * query must not be null because trim is called on it.
     */
    public static void searchPackages(Context context, final String query) {
        final int maxVersion = maxOfflineVersion(context, OfflinePackageManager.getInstance().requiredPackageVersion());
        SearchPackagesStart start = new SearchPackagesStart();
        // Only the start action gets the trimmed query; the manager call and the result action use
        // the query as given.
        start.query = query.trim();
        Dispatcher.getInstance().publish(start);

        OfflinePackageManager.getInstance().searchPackages(query, 20, new OfflinePackageManager.PackageListener() {
            @Override
            public void onPackagesRetrieved(ArrayList<OfflinePackage> arrayList) {
                SearchPackagesRetrieved action = new SearchPackagesRetrieved();
                List<OfflinePackage> packages = CollectionUtils.filter(arrayList, new CollectionUtils.Filter<OfflinePackage>() {
                    @Override
                    public boolean filter(OfflinePackage o) {
                        return o.version <= maxVersion;
                    }
                });
                // For a query of " Paris ", start.query is "Paris" while this action carries "
                // Paris ".
                action.query = query;
                action.items = packages;
                Dispatcher.getInstance().publish(action);
            }
        });
    }

    public static void packageInstalled(OfflinePackage pkg) {
        PackageInstalled action = new PackageInstalled();
        action.item = pkg;
        Dispatcher.getInstance().publish(action);
    }

    /**
     * Publishes DeletePackageStart before asking the manager to remove the package by its
     * packageId.
     */
    public static void deletePackage(final OfflinePackage pkg) {
        DeletePackageStart start = new DeletePackageStart();
        start.item = pkg;
        Dispatcher.getInstance().publish(start);

        // The complete action is built ahead and published whatever boolean the manager reports,
        // so both success and failure end in DeletePackageComplete.
        final DeletePackageComplete action = new DeletePackageComplete();
        action.item = pkg;
        OfflinePackageManager.getInstance().removePackage(pkg.packageId, new BooleanCompletion() {
            @Override
            public void onComplete(boolean b) {
                Dispatcher.getInstance().publish(action);
            }
        });
    }

    public static void requestRemotePackage(final String pkgId) {
        RequestRemotePackageStart start = new RequestRemotePackageStart();
        start.packageId = pkgId;

        Dispatcher.getInstance().publish(start);
        OfflinePackageManager.getInstance().getPackageById(pkgId, new OfflinePackageManager.PackageListener() {
            @Override
            public void onPackagesRetrieved(ArrayList<OfflinePackage> arrayList) {
                // Only the first package in a non-empty list is used and the rest are ignored; an
                // empty list publishes RequestRemotePackageFailed with the requested id.
                if (arrayList.size() > 0) {
                    RequestRemotePackageComplete complete = new RequestRemotePackageComplete();
                    complete.item = arrayList.get(0);
                    Dispatcher.getInstance().publish(complete);
                } else {
                    RequestRemotePackageFailed failed = new RequestRemotePackageFailed();
                    failed.packageId = pkgId;
                    Dispatcher.getInstance().publish(failed);
                }
            }
        });
    }

    public static void requestOfflinePackageCountries() {
        Dispatcher.getInstance().publish(new RequestCountriesStart());
        OfflinePackageManager.getInstance().countriesWithPackages(new OfflinePackageManager.RegionListener() {
            @Override
            public void onRegionsRetrieved(ArrayList<OfflineRegion> arrayList) {
                // An empty region list is published as RequestCountriesFailed, so no countries and
                // a failed lookup cannot be told apart here.
                if (arrayList.size() > 0) {
                    // The result of items(...) is cast back to RequestCountriesComplete before
                    // publishing.
                    RequestCountriesComplete complete = (RequestCountriesComplete) new RequestCountriesComplete().items(arrayList);
                    Dispatcher.getInstance().publish(complete);
                } else {
                    RequestCountriesFailed failed = new RequestCountriesFailed();
                    Dispatcher.getInstance().publish(failed);
                }
            }
        });
    }

}
