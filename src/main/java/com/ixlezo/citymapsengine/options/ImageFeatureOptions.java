package com.ixlezo.citymapsengine.options;

import android.graphics.PointF;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;

/**
 * Options used to add an image to the map
 */
public class ImageFeatureOptions extends CanvasFeatureOptions {
    /**
     * -1 marks a dimension that was left unset.
     */
    public static final float NO_DIMENSION = -1;

    private PointF mAnchor = new PointF(0.5f,0.5f);
    private float  mRotation = 0;
    private LonLatBounds mBounds = null;
    private float mHeight = NO_DIMENSION;
    private float mAlpha = 1;
    private float mWidth = NO_DIMENSION;
    private LonLat mLocation = null;

    public ImageFeatureOptions() {}

    /**
     * Sets the anchor point for the image to be rotated and scaled with
     * @param u
     * @param v
     * @return
     */
    public ImageFeatureOptions anchor(float u, float v) {
        // Mutates the held PointF in place. getAnchor returns a copy, so changing that copy has no
        // effect here.
        mAnchor.x = u;
        mAnchor.y = v;
        return this;
    }

    /**
     * Sets the anchor point for the image to be rotated and scaled with
     * @param anchor
     * @return
     */
    public ImageFeatureOptions anchor(PointF anchor) {
        mAnchor.x = anchor.x;
        mAnchor.y = anchor.y;
        return this;
    }

    /**
     * Sets the rotation of the image
     * @param rotation
     * @return
     */
    public ImageFeatureOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    /**
     * Sets the position of the image in LonLat
     * @param topLeft
     * @param width
     * @param height
     * @return
     */
    public ImageFeatureOptions position(LonLat topLeft, float width, float height) {
        // Placement is either a point (position) or bounds (positionFromBounds), never both.
        // Whichever is used first blocks the other. Repeated position calls are allowed.
        if (mBounds != null) {
            throw new IllegalStateException("ImageFeatureOptions was already set by positionFromBounds");
        }

        // Zero is allowed and only negatives are refused, so NO_DIMENSION (-1) cannot be passed in
        // as a size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("ImageFeatureOptions: Width and height cannot be negative");
        }

        mLocation = new LonLat(topLeft);
        mWidth = width;
        mHeight = height;
        mBounds = null;

        return this;
    }

    /**
     * Sets the position of the image in LonLat
     * @param topLeft
     * @param width
     * @return
     */
    public ImageFeatureOptions position(LonLat topLeft, float width) {
        if (mBounds != null) {
            throw new IllegalStateException("ImageFeatureOptions position was already set by positionFromBounds.");
        }

        if (width < 0) {
            throw new IllegalArgumentException("ImageFeatureOptions: Width cannot be negative.");
        }

        // Copies topLeft so later changes to the caller's LonLat do not move the image.
        mLocation = new LonLat(topLeft);
        mWidth = width;
        // Only the width is given. The height is marked unset.
        mHeight = NO_DIMENSION;

        return this;
    }

    /**
     * Sets the position of the image in LonLat
     * @param topLeft
     * @return
     */
    public ImageFeatureOptions position(LonLat topLeft) {
        if (mBounds != null) {
            throw new IllegalStateException("ImageFeatureOptions position was already set by positionFromBounds.");
        }

        mLocation = new LonLat(topLeft);
        mWidth = NO_DIMENSION;
        mHeight = NO_DIMENSION;


        return this;
    }

    /**
     * Sets the position of the image from the given bounds
     * @param bounds
     * @return
     */
    public ImageFeatureOptions positionFromBounds(LonLatBounds bounds) {
        // Any earlier position overload leaves mLocation non-null, so this then always throws.
        if (mLocation != null) {
            throw new IllegalStateException("ImageFeatureOptions position was already set by another method.");
        }

        mBounds = new LonLatBounds(bounds.min, bounds.max);
        mHeight = NO_DIMENSION;
        mWidth = NO_DIMENSION;
        return this;
    }

    /**
     * Sets the alpha transparency of the image.
     * @param alpha
     * @return
     */
    public ImageFeatureOptions alpha(float alpha) {
        mAlpha = alpha;
        return this;
    }

    public float getAnchorU() { return mAnchor.x; }
    public float getAnchorV() { return mAnchor.y; }
    /**
     * Returns a copy. Use anchor() to change the anchor.
     */
    public PointF getAnchor() { return new PointF(mAnchor.x, mAnchor.y); }
    public float getRotation() { return mRotation; }
    /**
     * Returns the held bounds object itself, not a copy.
     */
    public LonLatBounds getBounds() { return mBounds; }
    public float getHeight() { return mHeight; }
    public LonLat getLocation() { return mLocation; }
    public float getAlpha() { return mAlpha; }
    public float getWidth() { return mWidth; }
}
