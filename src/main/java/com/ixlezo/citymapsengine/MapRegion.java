/*
 * A circular region given by a center and a radius, with an active flag, an identifier and a text
 * description. containsPoint compares the radius against MapUtil.getDistanceMeters, so the radius
 * is in the unit that method returns.
 */
package com.ixlezo.citymapsengine;

public class MapRegion {
    private boolean mActive = true;
    private LonLat mCenter;
    private double mRadius;
    private Object mIdentifier;
    private String mRegionDescription;


    public MapRegion(LonLat center, double radius) {
        // The constructor copies the center, but setCenter and getCenter pass the caller's object
        // through directly.
        mCenter = new LonLat(center.longitude, center.latitude);
        mRadius = radius;
        mIdentifier = null;
        mRegionDescription = new String();
    }

    public boolean containsPoint(LonLat query) {
        double dist = MapUtil.getDistanceMeters(mCenter, query);
        // A point exactly on the radius counts as inside. The active flag is not consulted here.
        return dist <= mRadius;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean mActive) {
        this.mActive = mActive;
    }

    public LonLat getCenter() {
        return mCenter;
    }

    public void setCenter(LonLat mCenter) {
        this.mCenter = mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double mRadius) {
        this.mRadius = mRadius;
    }

    public Object getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(Object mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public String getRegionDescription() {
        return mRegionDescription;
    }

    public void setRegionDescription(String mRegionDescription) {
        this.mRegionDescription = mRegionDescription;
    }
}
