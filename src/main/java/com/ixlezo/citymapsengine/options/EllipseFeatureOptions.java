package com.ixlezo.citymapsengine.options;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.Size;

/**
 * Options used to add an ellipse to the map
 */
public class EllipseFeatureOptions extends CanvasFeatureOptions {
    private LonLat mCenter = new LonLat(0,0);
    /**
     * Default radii are 10 on x and 5 on y.
     */
    private Size   mRadii = new Size(10,5);

    /**
     * Sets the center of the ellipse
     * @param center
     * @return
     */
    public EllipseFeatureOptions center(LonLat center) {
        mCenter = new LonLat(center);
        return this;
    }

    /**
     * Sets the radii for x and y axis
     * @param radii
     * @return
     */
    public EllipseFeatureOptions radii(Size radii) {
        // Width and height are copied into a new Size, and getRadii returns another copy, so no
        // Size object is shared.
        mRadii = new Size(radii.width, radii.height);
        return this;
    }

    public LonLat getCenter() { return new LonLat(mCenter); }
    public Size getRadii() { return new Size(mRadii.width, mRadii.height); }
}
