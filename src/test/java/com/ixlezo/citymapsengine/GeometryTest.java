/*
 * Checks the map's geometry value types: great-circle distance between LonLat points (longitude
 * first), and LonLatBounds growing, testing containment and padding. It also checks that bounds
 * and MapPosition survive a Parcel round trip.
 */
package com.ixlezo.citymapsengine;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Distances and bounds the app uses to fit, filter and measure places on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    @Test
    public void distanceIsGreatCircleMetersAndZeroWithoutBothPoints() {
        // One degree of latitude on a 6373 km sphere.
        assertEquals(111229.0, new LonLat(0, 0).getDistanceMeters(new LonLat(0, 1)), 1.0);
        // A degree of longitude shrinks with the cosine of the latitude.
        assertEquals(111229.0 * 0.5, MapUtil.getDistanceMeters(new LonLat(0, 60), new LonLat(1, 60)), 30.0);
        // Identical points give exactly zero, with no tolerance.
        assertEquals(0.0, MapUtil.getDistanceMeters(new LonLat(2, 48), new LonLat(2, 48)), 0.0);
        // A null point also yields zero instead of throwing.
        assertEquals(0.0, MapUtil.getDistanceMeters(null, new LonLat(2, 48)), 0.0);
        // Converting miles to meters and back must return the input within 1e-12.
        assertEquals(1.0, MapUtil.metersToMiles(MapUtil.milesToMeters(1.0)), 1e-12);
    }

    @Test
    public void boundsGrowAroundPointsAndTestContainmentWithInclusiveEdges() {
        // The bounds start as the single point (2, 48).
        LonLatBounds bounds = new LonLatBounds(new LonLat(2, 48), new LonLat(2, 48));
        bounds.extend(new LonLat(3, 49));
        bounds.extend(2.5, 48.5); // inside: no change
        // After both extends, min is (2, 48) and max is (3, 49).
        assertEquals(new LonLatBounds(2, 48, 3, 49), bounds);
        assertEquals(new LonLat(2.5, 48.5), bounds.getCenter());

        // Edges are inclusive: the max corner is contained, while 3.01 lies just outside.
        assertTrue(bounds.contains(new LonLat(3, 49)));
        assertFalse(bounds.contains(new LonLat(3.01, 49)));
        assertTrue(bounds.contains(bounds));
        // Sharing only the corner (3, 49) still counts as intersecting.
        assertTrue(bounds.intersects(new LonLatBounds(3, 49, 4, 50)));
        // A min longitude of 3.1 lies past the max of 3, so the boxes don't overlap.
        assertFalse(bounds.intersects(new LonLatBounds(3.1, 48, 4, 49)));

        // Width 1 padded by 0.2 moves each side by 0.1.
        bounds.pad(0.2, 0.0);
        assertEquals(1.9, bounds.min.longitude, 1e-9);
        assertEquals(3.1, bounds.max.longitude, 1e-9);
        // Zero latitude padding leaves the min latitude exactly at 48.
        assertEquals(48.0, bounds.min.latitude, 0.0);
    }

    @Test
    public void boundsAndPositionsSurviveAParcel() {
        LonLatBounds bounds = new LonLatBounds(-74.1, 40.6, -73.8, 40.9);
        MapPosition position = new MapPosition(new LonLat(-73.97, 40.77), 14.5f, 90.0, 30.0);

        Parcel parcel = Parcel.obtain();
        bounds.writeToParcel(parcel, 0);
        position.writeToParcel(parcel, 0);
        // Both objects share one parcel, so it is rewound before reading, and the read order must
        // match the write order.
        parcel.setDataPosition(0);

        assertEquals(bounds, LonLatBounds.CREATOR.createFromParcel(parcel));
        assertEquals(position, MapPosition.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
