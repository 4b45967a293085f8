package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.PolygonFeatureOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas polygon made of an exterior ring of lon/lat points plus optional holes, each hole
 * itself a PolygonFeature. The Java lists mirror what has been sent to the engine.
 */
public class PolygonFeature extends CanvasFeature {
    /** A vector of polygon holes. */
    private List<PolygonFeature> mHoles = null;

    /** A vector of points defining the exterior of the polygon. */
    private List<LonLat> mPoints = null;

    /**
     * Class constructor.  Initializes with default style.
     */
    public PolygonFeature() {
        this(new PolygonFeatureOptions());
    }

    /**
     * Class constructor.
     * @param opts The PolygonFeatureOptions object defining the style for this polygon.
     */
    public PolygonFeature(PolygonFeatureOptions opts) {
        super(opts);
        // The hole and point lists are copied from the options and sent to the engine. The add and
        // remove methods below change these copies, not the options.
        mHoles = new ArrayList<PolygonFeature>();
        mPoints = new ArrayList<LonLat>();
        setPoints(opts.getPoints());
        for (PolygonFeature hole : opts.getHoles()) {
            addHole(hole);
        }
    }

    /**
     * Adds a hole to the polygon.
     * @param hole the hole to add
     */
    public void addHole(PolygonFeature hole) {
        // A polygon cannot be its own hole, and a hole already present is ignored, so the engine
        // never receives the same hole twice.
        if (hole != this && !mHoles.contains(hole)) {
            mHoles.add(hole);
            nativeAddHole(mNativePtr, hole.mNativePtr);
        }
    }

    /**
     * Adds a point in lon/lat to the polygon
     * @param point the point in lon/lat to add to the polygon
     */
    public void addPoint(LonLat point) {
        mPoints.add(point);
        nativeAddPoint(mNativePtr, point.longitude, point.latitude);
    }

    /**
     * Adds points in lon/lat to the polygon
     * @param points points that will be added to the polygon
     */
    public void addPoints(List<LonLat> points) {
        // Coordinates are packed as interleaved lon/lat pairs: points (1,2) and (3,4) become
        // [1,2,3,4] with a count of 2.
        double[] points2 = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            LonLat p = points.get(i);
            mPoints.add(p);
            points2[i*2] = p.longitude;
            points2[i*2+1] = p.latitude;
        }
        // count is the number of pairs, not the array length. Points are appended after any
        // existing ones.
        nativeAddPoints(mNativePtr, points2, points.size());
    }

    /**
     * Adds points in lon/lat to the polygon
     * @param points points that will be added to the polygon
     */
    public void addPoints(LonLat... points) {
        // Same interleaved packing as the List overload.
        double[] points2 = new double[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            LonLat p = points[i];
            mPoints.add(p);
            points2[i*2] = p.longitude;
            points2[i*2+1] = p.latitude;
        }
        nativeAddPoints(mNativePtr, points2, points.length);
    }

    @Override
    protected long createFeature() {
        return nativeCreateShape(CanvasFeatureType.CanvasFeaturePolygon.getValue());
    }

    /**
     * Get the holes attached to this polygon.
     * @return the holes attached to this polygon.
     */
    public ArrayList<PolygonFeature> getHoles() {
        // Returns a copy, so callers cannot change the holes without going through the native
        // calls.
        return new ArrayList<PolygonFeature>(mHoles);
    }

    /**
     * Gets the points defining this polygon.
     * @return the points defining this polygon.
     */
    public ArrayList<LonLat> getPoints() {
        // Returns a copy, so changes to the returned list do not reach the engine.
        return new ArrayList<LonLat>(mPoints);
    }

    /**
     * Removes all the holes from this polygon.
     */
    public void removeAllHoles() {
        mHoles.clear();
        nativeRemoveAllHoles(mNativePtr);
    }

    /**
     * Removes a hole in this polygon.
     * @param hole the hole to remove.
     */
    public void removeHole(PolygonFeature hole) {
        // Mirrors addHole: only a hole currently in the list is removed and sent to the engine.
        if (hole != this && mHoles.contains(hole)) {
            mHoles.remove(hole);
            nativeRemoveHole(mNativePtr, hole.mNativePtr);
        }
    }

    /**
     * Sets the point array defining this polygon.  This is recommended to only be used for
     * initialization, as it requires replacing an entire array of points.
     * @param points the set of points defining the polygon.
     */
    public void setPoints(List<LonLat> points) {
        double[] points2 = new double[points.size() * 2];
        // Old points are dropped before the copy. Each point is stored as a new LonLat, so later
        // changes to the caller's objects do not alter this polygon.
        mPoints.clear();
        for (int i = 0; i < points.size(); i++) {
            LonLat p = points.get(i);
            mPoints.add(new LonLat(p.longitude, p.latitude));
            points2[i*2] = p.longitude;
            points2[i*2+1] = p.latitude;
        }
        // Replaces the whole exterior ring natively in one call, unlike addPoints, which appends.
        nativeSetPoints(mNativePtr, points2, points.size());
    }

    /**
     * Add a hole to the polygon in the native engine.
     * @param enginePtr the pointer to this polygon object.
     * @param featurePtr the pointer to the object to add.
     */
    private native void nativeAddHole (long enginePtr, long featurePtr);

    /**
     * Add a point to the polygon in the native engine.
     * @param enginePtr the pointer to this polygon object.
     * @param x the x coordinate to add.
     * @param y the y coordinate to add.
     */
    private native void nativeAddPoint (long enginePtr, double x, double y);

    /**
     * Add points to the polygon in the native engine.
     * @param enginePtr the pointer to this polygon object.
     * @param features the array of points to add
     * @param count the number of coordinate pairs to add.
     */
    private native void nativeAddPoints (long enginePtr, double[] features, int count);

    /**
     * Removes all the holes from the polygon.
     * @param enginePtr pointer to this polygon.
     */
    private native void nativeRemoveAllHoles (long enginePtr);

    /**
     * Removes a hole from the polygon.
     * @param enginePtr the pointer to this polygon object.
     * @param featurePtr the pointer to the object to remove.
     */
    private native void nativeRemoveHole (long enginePtr, long featurePtr);

    /**
     * Sets the points defining the polygon.  This is recommended to only be used for
     * initialization, as it requires replacing an entire array of points.
     * @param enginePtr the pointer to this polygon object.
     * @param points the array of points to set
     * @param count the number of coordinate pairs in the array
     */
    private native void nativeSetPoints (long enginePtr, double[] points, int count);
}
