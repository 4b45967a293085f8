package com.ixlezo.citymapsengine.options;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The base class for all CanvasFeature options
 */
public class CanvasFeatureOptions {
    /**
     * Colors are packed ARGB ints. The default fill is opaque red, the default stroke opaque
     * black.
     */
    private int mFillColor = Color.RED;
    private int mStrokeColor = Color.BLACK;
    private float mStrokeWidth = 0;
    private float mZIndex = 0;
    private boolean mVisible = true;
    private Bitmap mImage = null;

    /**
     * Sets the color that will fill the feature
     * @param color
     * @return
    */
    public CanvasFeatureOptions fillColor(int color) {
        // These setters return CanvasFeatureOptions. After one of them, a chain begun on a
        // subclass needs a cast before calling subclass setters.
        mFillColor = color;
        return this;
    }

    /**
     * Sets the color that will stroke the feature
     * @param color
     * @return
     */
    public CanvasFeatureOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    /**
     * Sets the width of the stroke.
     * @param width
     * @return
     */
    public CanvasFeatureOptions strokeWidth(float width) {
        // No range check. Negative widths are stored as given. The default of 0 is kept unless
        // changed.
        mStrokeWidth = width;
        return this;
    }

    /**
     * Sets the Z-Index of the feature. A higher Z-index will always be drawn
     * above a lower index.
     * @param z
     * @return
     */
    public CanvasFeatureOptions zIndex(float z) {
        // Any float is stored, including negatives.
        mZIndex = z;
        return this;
    }

    /**
     * Sets whether the feature is visible or not
     * @param visible
     * @return
     */
    public CanvasFeatureOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    /**
     * Sets an image for the feature to render as its fill image
     * @param image
     * @return
     */
    public CanvasFeatureOptions image(Bitmap image) {
        // Stored by reference. Later changes to the Bitmap are visible through getImage.
        mImage = image;
        return this;
    }

    public int getFillColor() { return mFillColor; }
    public int getStrokeColor() { return mStrokeColor; }
    public float getStrokeWidth() { return mStrokeWidth; }
    public float getZIndex() { return mZIndex; }
    public boolean isVisible() { return mVisible; }
    public Bitmap getImage() { return mImage; }
}
