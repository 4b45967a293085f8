/*
 * Declares offline-package action types as static nested classes, mostly in Start, Complete and
 * Failed groups per request. Complete types carry results through ListAction, PagedListAction or
 * SingleItemAction, while several types add public fields such as a package id, query, location or
 * country code. Only the available-packages types offer fluent countryCode(...) setters that
 * return this; the other fields are assigned directly.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.ListAction;
import com.ixlezo.mobile.android.flux.base.PagedListAction;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;

public class OfflineActions {
    public static class RequestCountriesComplete extends ListAction<OfflineRegion> {
    }

    public static class RequestCountriesFailed extends Action {
    }

    public static class RequestCountriesStart extends Action {
    }

    public static class PackageInstalled extends SingleItemAction<OfflinePackage> {
    }

    public static class DeletePackageComplete extends SingleItemAction<OfflinePackage> {
    }

    public static class DeletePackageStart extends SingleItemAction<OfflinePackage> {
    }

    public static class RequestRemotePackageFailed extends Action {
        /**
         * No setter exists for packageId here or on RequestRemotePackageStart, so callers assign
         * the field directly; it stays null otherwise.
         */
        public String packageId;
    }

    public static class RequestRemotePackageComplete extends SingleItemAction<OfflinePackage> {
    }

    public static class RequestRemotePackageStart extends Action {
        public String packageId;
    }

    public static class SearchPackagesRetrieved extends ListAction<OfflinePackage> {
        public String query;
    }

    public static class SearchPackagesStart extends Action {
        public String query;
    }

    public static class RequestNearbyPackagesComplete extends ListAction<OfflinePackage> {
        public LonLat location;
        /**
         * Defaults to 0.0 when left unassigned, alongside a location that defaults to null.
         */
        public double radius;
    }

    public static class RequestNearbyPackagesFailed extends Action {
    }

    public static class RequestNearbyPackagesStart extends Action {
    }

    public static class RequestAvailablePackagesFailed extends Action {
        public String countryCode;

        public RequestAvailablePackagesFailed countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }
    }

    public static class RequestAvailablePackagesComplete extends PagedListAction<OfflinePackage> {
        public String countryCode;
        /**
         * Has no fluent setter, unlike countryCode, so it is assigned directly and reads 0 until
         * then.
         */
        public int originalCount;

        public RequestAvailablePackagesComplete countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }
    }

    public static class RequestAvailablePackagesStart extends Action {
        public String countryCode;

        public RequestAvailablePackagesStart countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }
    }

    public static class RequestAvailableUpdatesFailed extends Action {}

    public static class RequestAvailableUpdatesComplete extends ListAction<OfflinePackage> {}

    /**
     * Named Update in the singular, unlike its Failed and Complete counterparts, so a search for
     * RequestAvailableUpdatesStart will not find it.
     */
    public static class RequestAvailableUpdateStart extends Action {}


    /**
     * Stands alone, with no Start or Failed type beside it.
     */
    public static class InstalledPackagesRetrieved extends ListAction<OfflinePackage> {
    }


}
