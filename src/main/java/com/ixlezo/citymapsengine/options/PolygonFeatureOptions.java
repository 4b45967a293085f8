package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.PolygonFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Options used to add a polygon to the map: its outline points and its holes, both empty by
 * default.
 */
public class PolygonFeatureOptions extends CanvasFeatureOptions {
    private List<LonLat> mPoints = new ArrayList<LonLat>();
    private List<PolygonFeature> mHoles = new ArrayList<PolygonFeature>();

    /**
     * Returns the live list; a PolygonFeature built from these options copies it.
     */
    public List<LonLat> getPoints() { return mPoints; }
    /**
     * Returns the live list; a PolygonFeature built from these options copies it.
     */
    public List<PolygonFeature> getHoles() { return mHoles; }
}
