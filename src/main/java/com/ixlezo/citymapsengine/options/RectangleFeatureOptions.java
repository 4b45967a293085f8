package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.Size;

/**
 * Options used to add a rectangle to the map. Default position (0, 0), default size 50 x 50.
 */
public class RectangleFeatureOptions extends CanvasFeatureOptions {
    private LonLat mPosition = new LonLat(0, 0);
    private Size mSize = new Size(50, 50);

    public LonLat getPosition() { return new LonLat(mPosition); }
    public Size getSize() { return new Size(mSize); }
}
