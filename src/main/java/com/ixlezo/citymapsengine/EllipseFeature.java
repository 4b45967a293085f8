/*
 * Ellipse shape on the map canvas whose center and radii are kept in Java fields and pushed to a
 * native shape by each setter; all constructors funnel into the options constructor, which applies
 * the option values after the base class is built.
 */
package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.EllipseFeatureOptions;

public class EllipseFeature extends CanvasFeature {
    private LonLat mCenter = new LonLat(0,0);
    private Size mRadii = new Size(10,5);

    public EllipseFeature(LonLat center, Size radii) {
        this(new EllipseFeatureOptions().center(center).radii(radii));
    }

    public EllipseFeature(EllipseFeatureOptions options) {
        super(options);

        setCenter(options.getCenter());
        setRadii(options.getRadii());
    }

    public EllipseFeature() {
        this(new EllipseFeatureOptions());
    }

    @Override
    protected long createFeature() {
        return nativeCreateShape(CanvasFeatureType.CanvasFeatureEllipse.getValue());
    }

    public void setCenter(LonLat position) {
        // Coordinates go to native code longitude first, then latitude.
        mCenter.set(position);
        nativeSetPosition(mNativePtr, position.longitude, position.latitude);
    }

    public void setRadii(Size radii) {
        // A new Size is stored, so later edits to the caller's object leave mRadii unchanged;
        // getRadii hands out this stored instance itself.
        mRadii = new Size(radii.width, radii.height);
        nativeSetRadii(mNativePtr, radii.width, radii.height);
    }

    public LonLat getPosition() {
        return new LonLat(mCenter);
    }

    public Size getRadii() {
        return mRadii;
    }

    private native void nativeSetPosition(long ptr, double longitude, double latitude);
    private native void nativeSetRadii(long ptr, float width, float height);
}
