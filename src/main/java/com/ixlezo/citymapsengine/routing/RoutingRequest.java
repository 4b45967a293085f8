package com.ixlezo.citymapsengine.routing;

import com.ixlezo.citymapsengine.LonLat;

/**
 * A request for a route between two points.
 */
public class RoutingRequest {
    public static final int MODE_DRIVING = 0;
    public static final int MODE_TRANSIT = 1;
    public static final int MODE_WALKING = 2;
    public static final int MODE_BICYCLING = 3;

    public static final int UNITS_MILES = 0;
    public static final int UNITS_KILOMETERS = 1;

    /** Where the route starts; required. */
    public LonLat start;
    /** Where the route ends; required. */
    public LonLat end;
    /** One of the MODE_ values. */
    public int mode = MODE_DRIVING;
    /** The units of the route's lengths, one of the UNITS_ values. */
    public int units = UNITS_MILES;
}
