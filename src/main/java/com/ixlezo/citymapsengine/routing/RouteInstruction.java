package com.ixlezo.citymapsengine.routing;

/**
 * One step of a route.
 */
public class RouteInstruction {
    public static final int TYPE_DEPART = 1;
    public static final int TYPE_ARRIVE = 4;

    /** What the step does, e.g. TYPE_DEPART or TYPE_ARRIVE; the app maps it to an icon. */
    public int type;
    /** Text shown for the step. */
    public String instruction;
    /** Length of the step in the route's units. */
    public float length;
    /** The RoutingRequest mode the step travels in. */
    public int travelMode;
    /** The kind of vehicle of a transit step; 0 otherwise. */
    public int travelType;
    /** Names of the streets the step follows; empty when unknown. */
    public String[] streetNames = new String[0];
    /** The transit line of the step, or null. */
    public TransitInfo transitInfo;
    /** Index in the route's points where the step begins. */
    public int beginShapeIndex;
    /** Index in the route's points where the step ends, inclusive. */
    public int endShapeIndex;
}
