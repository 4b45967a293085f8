/*
 * Declares nearby-region action types whose only constructors take a GridPoint, so every instance
 * is built with one; the Complete type carries the regions through ListAction.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.ListAction;
import com.ixlezo.mobile.android.model.Region;

public class RegionActions {
    public static class RequestNearbyRegionsFailed extends Action {
        /**
         * Public and not final, so it can still be reassigned after construction, including to
         * null.
         */
        public GridPoint gridPoint;

        public RequestNearbyRegionsFailed(GridPoint gridPoint) {
            super();
            this.gridPoint = gridPoint;
        }
    }

    public static class RequestNearbyRegionsComplete extends ListAction<Region> {
        public GridPoint gridPoint;

        public RequestNearbyRegionsComplete(GridPoint gridPoint) {
            super();
            this.gridPoint = gridPoint;
        }
    }

    public static class RequestNearbyRegionsStart extends Action {
        public GridPoint gridPoint;

        public RequestNearbyRegionsStart(GridPoint gridPoint) {
            super();
            this.gridPoint = gridPoint;
        }
    }


}
