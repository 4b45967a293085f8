/*
 * Plain action with public route and request fields; both start as null and are assigned directly
 * by the sender.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.base.Action;

/**
 * Route request has succeeded
 */
public class DirectionActions$RouteRequestSuccess extends Action {

    public Route route = null;
    public RoutingRequest request = null;

}
