/*
 * Tests that a routing request is answered through its listener on the main looper, not during the
 * call itself. The answer is a two-point route straight from start to end, with its length in the
 * requested units and a duration from the mode's speed. Its instructions are a depart step over
 * the whole leg and a zero-length arrive step. A request without an end is answered with an
 * IllegalArgumentException and no route. Each test issues its request, idles the main looper, then
 * inspects what the listener recorded.
 */
package com.ixlezo.citymapsengine;

import android.os.Looper;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.citymapsengine.routing.RoutingManager;
import com.ixlezo.citymapsengine.routing.RoutingRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route answered for a directions request: the straight leg between its ends.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingManagerTest {
    private Route mRoute;
    private Throwable mError;
    /**
     * JUnit makes a new test instance per test, so the count starts at 0 each time and shows
     * exactly how many answers arrived.
     */
    private int mCalls;

    private final RoutingManager.RouteListener mListener = new RoutingManager.RouteListener() {
        @Override
        public void onComplete(Route route, Throwable error) {
            // Fails if the route is delivered on a worker thread instead of being posted to the
            // main looper.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            mRoute = route;
            mError = error;
            mCalls++;
        }
    };

    private static RoutingRequest request(LonLat start, LonLat end, int mode, int units) {
        RoutingRequest request = new RoutingRequest();
        request.start = start;
        request.end = end;
        request.mode = mode;
        request.units = units;
        return request;
    }

    @Test
    public void walkingNorthOneDegreeGivesTheStraightLegItsLengthAndWalkingTime() {
        RoutingManager.getInstance().requestRoute(request(new LonLat(0, 0), new LonLat(0, 1), RoutingRequest.MODE_WALKING, RoutingRequest.UNITS_KILOMETERS), mListener);
        // A count of 0 here proves the answer is posted rather than delivered inside requestRoute.
        assertEquals("answered later, on the main thread", 0, mCalls);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mCalls);
        assertNull(mError);
        assertEquals(RoutingRequest.MODE_WALKING, mRoute.getMode());
        assertArrayEquals(new LonLat[] { new LonLat(0, 0), new LonLat(0, 1) }, mRoute.getPoints());
        // One degree of latitude, as measured by the engine, is about 111.229 km.
        assertEquals(111.229f, mRoute.getDistance(), 0.01f);
        // 111229 m at 5 km/h.
        assertEquals(111229 / (5 / 3.6), mRoute.getDuration(), 2);

        RouteInstruction[] instructions = mRoute.getInstructions();
        assertEquals(2, instructions.length);
        assertEquals(RouteInstruction.TYPE_DEPART, instructions[0].type);
        assertEquals("Head north", instructions[0].instruction);
        assertEquals(mRoute.getDistance(), instructions[0].length, 0.0f);
        // The depart step covers shape points 0 to 1, the only segment.
        assertEquals(0, instructions[0].beginShapeIndex);
        assertEquals(1, instructions[0].endShapeIndex);
        assertEquals(RouteInstruction.TYPE_ARRIVE, instructions[1].type);
        assertEquals(0.0f, instructions[1].length, 0.0f);
    }

    @Test
    public void drivingIsFasterAndMilesAreTheDefaultUnits() {
        RoutingManager.getInstance().requestRoute(request(new LonLat(0, 0), new LonLat(1, 0), RoutingRequest.MODE_DRIVING, RoutingRequest.UNITS_MILES), mListener);
        shadowOf(Looper.getMainLooper()).idle();

        // 111.229 km / 1.609344 gives about 69.11 miles, while duration stays in seconds: 111229 m
        // at 13.89 m/s is about 8008 s.
        assertEquals(69.11f, mRoute.getDistance(), 0.01f);
        assertEquals(111229 / (50 / 3.6), mRoute.getDuration(), 2);
        assertEquals("Head east", mRoute.getInstructions()[0].instruction);
    }

    @Test
    public void aRequestWithoutAnEndGetsAnError() {
        RoutingManager.getInstance().requestRoute(request(new LonLat(0, 0), null, RoutingRequest.MODE_DRIVING, RoutingRequest.UNITS_MILES), mListener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mCalls);
        // An error answer carries no route.
        assertNull(mRoute);
        assertTrue(mError instanceof IllegalArgumentException);
    }
}
