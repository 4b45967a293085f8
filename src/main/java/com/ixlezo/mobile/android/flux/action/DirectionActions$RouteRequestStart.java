package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;

/**
 * Starts the routing request
 */
public class DirectionActions$RouteRequestStart extends SingleItemAction<RoutingRequest> {}
