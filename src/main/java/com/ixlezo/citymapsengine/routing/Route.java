package com.ixlezo.citymapsengine.routing;

import com.ixlezo.citymapsengine.LonLat;

/**
 * A route answered by the RoutingManager: the line to draw, the instructions along it, and its
 * total length (in its units) and duration (in seconds).
 */
public class Route {
    private final int mMode;
    private final int mUnits;
    private final float mDistance;
    private final int mDuration;
    private final LonLat[] mPoints;
    private final RouteInstruction[] mInstructions;

    Route(int mode, int units, float distance, int duration, LonLat[] points, RouteInstruction[] instructions) {
        mMode = mode;
        mUnits = units;
        mDistance = distance;
        mDuration = duration;
        mPoints = points;
        mInstructions = instructions;
    }

    /** @return the RoutingRequest mode the route was asked for. */
    public int getMode() { return mMode; }
    /** @return the RoutingRequest units of the lengths. */
    public int getUnits() { return mUnits; }
    /** @return the total length, in the route's units. */
    public float getDistance() { return mDistance; }
    /** @return the travel time in seconds. */
    public int getDuration() { return mDuration; }
    public LonLat[] getPoints() { return mPoints; }
    public RouteInstruction[] getInstructions() { return mInstructions; }
}
