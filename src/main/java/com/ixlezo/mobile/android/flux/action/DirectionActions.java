package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

/**
 * Declares directions action types as static nested classes; most carry one value through
 * SingleItemAction, while RouteRequestSuccess and SetLocations hold two public fields of their
 * own.
 */
public class DirectionActions {
    public static class RouteRequestFailed extends SingleItemAction<RoutingRequest> { }
    public static class RouteRequestSuccess extends Action {
        /**
         * Both fields start null and have no setters, so they are assigned directly after
         * construction.
         */
        public Route route = null;
        public RoutingRequest request = null;
    }
    public static class RouteRequestStart extends SingleItemAction<RoutingRequest> { }
    public static class SetInstruction extends SingleItemAction<Integer> { }
    public static class SetMode extends SingleItemAction<Integer> { }
    public static class ClearRoutes extends Action { }
    public static class SetLocations extends Action {
        /**
         * Either end may be left null, as nothing here requires both to be set.
         */
        public DirectionsLocation from = null;
        public DirectionsLocation to = null;
    }
    public static class SetToLocation extends SingleItemAction<DirectionsLocation> { }
    public static class SetFromLocation extends SingleItemAction<DirectionsLocation> { }
}
