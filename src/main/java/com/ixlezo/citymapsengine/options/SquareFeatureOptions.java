package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;

/**
 * Options used to add a square to the map. Default position (0, 0), default size 50.
 */
public class SquareFeatureOptions extends CanvasFeatureOptions {
    private LonLat mPosition = new LonLat(0, 0);
    private float mSize = 50;

    public LonLat getPosition() { return new LonLat(mPosition); }
    public float getSize() { return mSize; }
}
