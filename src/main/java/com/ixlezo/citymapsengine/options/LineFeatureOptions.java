package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;

import java.util.ArrayList;
import java.util.List;

public class LineFeatureOptions extends CanvasFeatureOptions {
    private List<LonLat> mPoints = new ArrayList<LonLat>();
    /**
     * Line width is kept apart from the stroke width of CanvasFeatureOptions. Default 10.
     */
    private float          mWidth = 10;
    private boolean        mDecimationEnabled = true;

    /**
     * Adds a single point to the list.
     * @param lonLat
     * @return
     */
    public LineFeatureOptions add(LonLat lonLat) {
        // Points are stored by reference in insertion order. Null and duplicate points are
        // accepted.
        mPoints.add(lonLat);
        return this;
    }

    /**
     * Adds multiple point to the list.
     * @param latlons
     * @return
     */
    public LineFeatureOptions add(LonLat... latlons) {
        // A single LonLat argument resolves to add(LonLat). This overload handles zero or several
        // points.
        for (LonLat point: latlons) {
            mPoints.add(point);
        }
        return this;
    }

    /**
     * Adds all the points of the given array.
     * @param latlons
     * @return
     */
    public LineFeatureOptions addAll(LonLat[] latlons) {
        // A null array throws NullPointerException, after no points have been added.
        for (int i = 0; i < latlons.length; i++) {
            mPoints.add(latlons[i]);
        }
        return this;
    }

    /**
     * Adds all the points of the given Iterable set.
     * @param latlons
     * @return
     */
    public LineFeatureOptions addAll(Iterable<LonLat> latlons) {
        // Elements are appended as the Iterable yields them. A failure partway leaves the earlier
        // points added.
        for (LonLat point: latlons) {
            mPoints.add(point);
        }
        return this;
    }

    /**
     * Sets the width of the line to draw
     * @param width
     * @return
     */
    public LineFeatureOptions fillWidth(float width) {
        mWidth = width;
        return this;
    }

    /**
     * Sets if the line should be decimated on draw.
     * @param should
     * @return
     */
    public LineFeatureOptions decimate(boolean should) {
        mDecimationEnabled = should;
        return this;
    }


    /**
     * Returns the live list. Changes made through it alter these options.
     */
    public List<LonLat> getPoints() { return mPoints; }
    public float getFillWidth() { return mWidth; }
    public boolean isDecimationEnabled() { return mDecimationEnabled; }
}
