package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;

/**
 * Request for route has failed to complete
 */
public class DirectionActions$RouteRequestFailed extends SingleItemAction<RoutingRequest> {}
