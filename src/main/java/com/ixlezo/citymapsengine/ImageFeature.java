/*
 * Image placed on the map canvas in one of four ways: at a point with the bitmap's own pixel size,
 * at a point with a width and the bitmap's aspect ratio, at a point with an explicit width and
 * height, or by lon/lat bounds. Each placement setter records its mode in mState, so a later
 * bitmap change can recompute width and height for the modes that depend on the image. The
 * placement, anchor, rotation and alpha setters store their values in Java and send them to the
 * native shape.
 */
package com.ixlezo.citymapsengine;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.ixlezo.citymapsengine.options.ImageFeatureOptions;

public class ImageFeature extends CanvasFeature {
    /**
     * Which placement setter ran last; setImageFromBitmap reads it to decide whether the size
     * follows the new image.
     */
    enum State {
        Position,
        PositionRatio,
        PositionSize,
        Bounds,
    }

    private LonLat mPosition = new LonLat(0,0);
    private PointF mAnchorPoint = new PointF(0,0);
    private float mRotation = 0.0f;
    private float mAlpha = 1.0f;

    /**
     * Width and height start at 0 and are -1 in the Bounds mode.
     */
    private float   mWidth = 0.0f;
    private float   mHeight = 0.0f;
    private LonLatBounds    mBounds = new LonLatBounds(0,0,0,0);

    private State   mState = State.Position;

    private Bitmap  mImage;

    public ImageFeature(ImageFeatureOptions options) {
        super(options);

        setAlpha(options.getAlpha());
        setAnchorPoint(options.getAnchor());
        setRotation(options.getRotation());

        // The image is applied before placement so the Position and PositionRatio setters can
        // derive a size from it.
        Bitmap img = options.getImage();
        if (img != null) {
            setImageFromBitmap(img);
        }

        LonLat location = options.getLocation();
        if (location != null) {
            float width = options.getWidth();
            float height = options.getHeight();

            // A negative width chooses the bitmap's own size and a negative height the
            // aspect-ratio mode: width 100 with height -1 calls setPosition(location, 100).
            if (width < 0) {
                setPosition(location);
            }
            else if (height < 0) {
                setPosition(location, width);
            }
            else {
                setPosition(location, width, height);
            }
        }
        else {
            // Bounds are used only when no location is given.
            LonLatBounds bounds = options.getBounds();
            if (bounds != null) {
                setBounds(bounds);
            }
        }
    }

    public ImageFeature() {
        this(new ImageFeatureOptions());
    }

    @Override
    protected long createFeature() {
        return nativeCreateShape(CanvasFeatureType.CanvasFeatureImage.getValue());
    }

    public void setAnchorPoint(PointF anchorPoint) {
        mAnchorPoint.set(anchorPoint);
        nativeSetAnchorPoint(mNativePtr, mAnchorPoint.x, mAnchorPoint.y);
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
        nativeSetRotation(mNativePtr, mRotation);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        nativeSetAlpha(mNativePtr, mAlpha);
    }

    @Override
    public void setImageFromBitmap(Bitmap bitmap) {

        // A Bitmap from createBitmap is kept for its dimensions, while the caller's bitmap goes to
        // the base class.
        mImage = Bitmap.createBitmap(bitmap);

        super.setImageFromBitmap(bitmap);

        // Update based on our last state
        State lastState = mState != null ? mState : State.Position;
        switch (lastState) {
            case PositionRatio:
                // A 200x100 image with mWidth 50 gives ratio 0.5 and mHeight 25.
                float ratio = ((float)mImage.getHeight() / (float)mImage.getWidth());
                mHeight = ratio * mWidth;
                break;
            case Position:
                mWidth = mImage.getWidth();
                mHeight = mImage.getHeight();
                break;
            // PositionSize and Bounds keep their explicit size.
            default:
                break;
        }
    }

    public void setPosition(LonLat position) {
        mPosition.set(position);
        mState = State.Position;

        // Without an image, width and height keep whatever they held before.
        if (mImage != null) {
            mWidth = mImage.getWidth();
            mHeight = mImage.getHeight();
        }

        nativeSetPosition(mNativePtr, mPosition.longitude, mPosition.latitude);
    }

    public void setPosition(LonLat position, float width) {
        mPosition.set(position);
        mWidth = width;
        mState = State.PositionRatio;

        if (mImage != null) {
            float ratio = (float)mImage.getHeight() / (float)mImage.getWidth();
            mHeight = ratio * mWidth;
        }

        // Only the width goes to native code; the height derived above is kept in Java alone.
        nativeSetPositionAndWidth(mNativePtr, mPosition.longitude, mPosition.latitude, mWidth);
    }

    public void setPosition(LonLat position, float width, float height) {
        mPosition.set(position);
        mWidth = width;
        mHeight = height;
        mState = State.PositionSize;

        nativeSetPositionAndSize(mNativePtr, mPosition.longitude, mPosition.latitude, mWidth, mHeight);
    }

    public void setBounds(LonLatBounds bounds) {
        // mPosition is replaced by the object getCenter returns rather than updated through set,
        // and -1 width and height mark the size as not in use.
        mPosition = bounds.getCenter();
        mWidth = -1.0f;
        mHeight = -1.0f;
        mBounds.set(bounds);
        mState = State.Bounds;

        nativeSetBounds(mNativePtr, mBounds.min.longitude, mBounds.min.latitude, mBounds.max.longitude, mBounds.max.latitude);
    }

    /**
     * Returns a new LonLat, so callers cannot change mPosition through it.
     */
    public LonLat getPosition() {
        return new LonLat(mPosition);
    }

    public PointF getAnchorPoint() {
        return new PointF(mAnchorPoint.x, mAnchorPoint.y);
    }

    public float getRotation() {
        return mRotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Returns the stored bitmap itself, not a copy.
     */
    public Bitmap getImage() {
        return mImage;
    }

    /* Native Methods */
    private native void nativeSetPosition(long ptr, double longitude, double latitude);
    private native void nativeSetPositionAndWidth(long ptr, double longitude, double latitude, double width);
    private native void nativeSetPositionAndSize(long ptr, double longitude, double latitude, double width, double height);
    private native void nativeSetBounds(long ptr, double minLon, double minLat, double maxLon, double maxLat);

    private native void nativeSetAnchorPoint(long ptr, double x, double y);
    private native void nativeSetRotation(long ptr, float rotation);
    private native void nativeSetAlpha(long ptr, float alpha);
}
