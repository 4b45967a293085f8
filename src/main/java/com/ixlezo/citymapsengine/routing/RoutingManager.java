package com.ixlezo.citymapsengine.routing;

import android.os.Handler;
import android.os.Looper;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapUtil;

/**
 * Answers routing requests. The road and transit router belongs to the native engine, which is not
 * part of this build, so each request is answered with the plainest route computed from the
 * request itself: the straight leg from start to end, its length, the time it takes at a typical
 * speed for the mode, and a depart and an arrive instruction.
 */
public class RoutingManager {
    /**
     * Told of the answer to a request, on the main thread: a route and no error, or no route and
     * the error.
     */
    public interface RouteListener {
        void onComplete(Route route, Throwable error);
    }

    private static final double METERS_PER_KILOMETER = 1000.0;
    /** Typical speeds in meters per second: 50, 25, 5 and 15 km/h. */
    private static final double kDrivingSpeed = 50.0 / 3.6;
    private static final double kTransitSpeed = 25.0 / 3.6;
    private static final double kWalkingSpeed = 5.0 / 3.6;
    private static final double kBicyclingSpeed = 15.0 / 3.6;
    private static final String[] kCompassPoints = {
        "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"
    };

    private static final RoutingManager sInstance = new RoutingManager();

    public static RoutingManager getInstance() {
        return sInstance;
    }

    /**
     * Computes the route of the request and hands it to the listener later on the main thread. A
     * request without a start or an end gets an IllegalArgumentException instead.
     */
    public void requestRoute(final RoutingRequest request, final RouteListener listener) {
        Route route = null;
        Throwable error = null;
        if (request == null || request.start == null || request.end == null) {
            error = new IllegalArgumentException("A routing request needs a start and an end.");
        } else {
            route = straightRoute(request);
        }

        final Route finalRoute = route;
        final Throwable finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(finalRoute, finalError);
            }
        });
    }

    private static Route straightRoute(RoutingRequest request) {
        double meters = MapUtil.getDistanceMeters(request.start, request.end);
        float length = (float) (request.units == RoutingRequest.UNITS_KILOMETERS
                ? meters / METERS_PER_KILOMETER : MapUtil.metersToMiles(meters));
        int duration = (int) Math.round(meters / speedForMode(request.mode));
        LonLat[] points = { new LonLat(request.start), new LonLat(request.end) };

        RouteInstruction depart = new RouteInstruction();
        depart.type = RouteInstruction.TYPE_DEPART;
        depart.instruction = "Head " + compassPoint(MapUtil.getBearing(request.start, request.end));
        depart.length = length;
        depart.travelMode = request.mode;
        depart.beginShapeIndex = 0;
        depart.endShapeIndex = 1;

        RouteInstruction arrive = new RouteInstruction();
        arrive.type = RouteInstruction.TYPE_ARRIVE;
        arrive.instruction = "Arrive at your destination";
        arrive.length = 0;
        arrive.travelMode = request.mode;
        arrive.beginShapeIndex = 1;
        arrive.endShapeIndex = 1;

        return new Route(request.mode, request.units, length, duration, points, new RouteInstruction[] { depart, arrive });
    }

    private static double speedForMode(int mode) {
        switch (mode) {
            case RoutingRequest.MODE_TRANSIT:
                return kTransitSpeed;
            case RoutingRequest.MODE_WALKING:
                return kWalkingSpeed;
            case RoutingRequest.MODE_BICYCLING:
                return kBicyclingSpeed;
            default:
                return kDrivingSpeed;
        }
    }

    /**
     * Names the nearest of eight compass points of a bearing in degrees, e.g. 100 gives "east".
     */
    private static String compassPoint(double bearing) {
        double degrees = (bearing % 360.0 + 360.0) % 360.0;
        return kCompassPoints[(int) Math.round(degrees / 45.0) % kCompassPoints.length];
    }
}
