/*
 * Publishes direction-screen actions to the dispatcher and runs route lookups through the routing
 * engine. makeRoutingRequest always publishes RouteRequestStart first, then RouteRequestFailed or
 * RouteRequestSuccess. It fails when the start-to-end distance is outside the mode's range, when
 * the engine returns an error or no route, or when a transit route has no transit step. The other
 * methods only wrap a value in an action and publish it.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.citymapsengine.routing.RoutingManager;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.action.DirectionActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

public class DirectionsActionCreator {

    /**
     * Lower bound checked before any routing call; shorter trips fail without contacting the
     * engine.
     */
    private static final int MIN_DISTANCE_METERS = 15;//meters

    public static void setFromLocation(DirectionsLocation item)
    {
        Dispatcher.getInstance().publish(new DirectionActions.SetFromLocation().item(item));
    }

    public static void setToLocation(DirectionsLocation item)
    {
        Dispatcher.getInstance().publish(new DirectionActions.SetToLocation().item(item));
    }

    /**
     * Both ends are set in one published action rather than two separate ones.
     */
    public static void setLocations(final DirectionsLocation from, final DirectionsLocation to) {
        DirectionActions.SetLocations action = new DirectionActions.SetLocations();
        action.from = from;
        action.to = to;
        Dispatcher.getInstance().publish(action);
    }

    /**
     * Upper distance bound in meters for each mode. Any other mode returns 0, and because
     * shouldMakeRequest also needs at least 15 meters, every request in such a mode is rejected.
     */
    private static int maxDistanceMetersForMode(final int mode) {
        switch (mode) {
            case RoutingRequest.MODE_DRIVING:
                return 5632690; // 3500 miles
            case RoutingRequest.MODE_WALKING:
                return 80467; // 50 miles
            case RoutingRequest.MODE_BICYCLING:
            // Bicycling and transit share the same 100-mile cap.
            case RoutingRequest.MODE_TRANSIT:
                return 160934; // 100 miles
            default:
                return 0;
        }
    }

    /**
     * The distance is cast to int for the minimum check but compared uncast against the maximum. A
     * 14.9 m walking trip becomes 14 and is rejected, and a 120000 m walking trip exceeds 80467
     * and is rejected too.
     */
    private static boolean shouldMakeRequest(final RoutingRequest request) {
        final int maxDistance = maxDistanceMetersForMode(request.mode);

        final int length = (int) request.start.getDistanceMeters(request.end);
        return (length >= MIN_DISTANCE_METERS && request.start.getDistanceMeters(request.end) <= maxDistance);
    }

    public static void makeRoutingRequest(final RoutingRequest request) {
        RoutingManager rm = RoutingManager.getInstance();
        // Start is published before the range check, so even rejected requests produce a start
        // followed by a failure.
        Dispatcher.getInstance().publish(new DirectionActions.RouteRequestStart().item(request));

        if (shouldMakeRequest(request)) {
            rm.requestRoute(request, new RoutingManager.RouteListener() {
                @Override
                public void onComplete(Route r, Throwable throwable) {
                    // A null route or a non-null throwable is treated as failure.
                    if (r != null && throwable == null) {
                        // if we are doing transit, make sure we have at least one transit
                        // instruction to verify that we actually have a transit route
                        if (r.getMode() == RoutingRequest.MODE_TRANSIT) {
                            boolean validTransit = false;
                            RouteInstruction[] arr = r.getInstructions();
                            // The loop does not stop at the first match; one instruction with
                            // transitInfo is enough to accept the route.
                            for (RouteInstruction instruction : arr) {
                                if (instruction.transitInfo != null) {
                                    validTransit = true;
                                }
                            }
                            if (!validTransit) {
                                Dispatcher.getInstance().publish(new DirectionActions.RouteRequestFailed().item(request));
                                // Returning here skips the success publish for a transit route
                                // with no transit steps.
                                return;
                            }
                        }
                        DirectionActions.RouteRequestSuccess success = new DirectionActions.RouteRequestSuccess();
                        success.request = request;
                        success.route = r;
                        Dispatcher.getInstance().publish(success);
                    } else {
                        Dispatcher.getInstance().publish(new DirectionActions.RouteRequestFailed().item(request));
                    }
                }
            });
        } else {
            // Out-of-range requests fail at once, without calling the routing engine.
            Dispatcher.getInstance().publish(new DirectionActions.RouteRequestFailed().item(request));
        }
    }

    /**
     * The mode value is published unchecked; no range test is made here.
     */
    public static void setMode(int mode) {
        DirectionActions.SetMode action = new DirectionActions.SetMode();
        action.item = mode;
        Dispatcher.getInstance().publish(action);
    }

    /**
     * The instruction index is passed through unchecked.
     */
    public static void setInstruction(int instruction) {
        DirectionActions.SetInstruction action = new DirectionActions.SetInstruction();
        action.item = instruction;
        Dispatcher.getInstance().publish(action);
    }
}
