package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;

/**
 * Options used to add a circle feature to a map.
 */
public class CircleFeatureOptions extends CanvasFeatureOptions {
    private LonLat mCenter = new LonLat(0,0);
    /**
     * Default radius 5. No range check is made on radius.
     */
    private float  mRadius = 5;

    /**
     * Sets the center of the circle
     * @param center
     * @return
     */
    public CircleFeatureOptions center(LonLat center) {
        // The center is copied, and getCenter copies again, so callers cannot move the circle
        // through a held LonLat.
        mCenter = new LonLat(center);
        return this;
    }

    /**
     * Sets the radius of the circle
     * @param radius
     * @return
     */
    public CircleFeatureOptions radius(float radius) {
        mRadius = radius;
        return this;
    }

    public LonLat getCenter() { return new LonLat(mCenter); }
    public float getRadius() { return mRadius; }
}
