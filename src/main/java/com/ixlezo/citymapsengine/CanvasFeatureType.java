package com.ixlezo.citymapsengine;

/**
 * The kind of shape a CanvasFeature creates natively; getValue is the int handed to
 * nativeCreateShape.
 */
public enum CanvasFeatureType {
    CanvasFeatureRectangle(0),
    CanvasFeatureSquare(1),
    CanvasFeatureEllipse(2),
    CanvasFeatureLine(3),
    CanvasFeaturePolygon(4),
    CanvasFeatureImage(5);

    private final int mValue;

    CanvasFeatureType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
