package com.ixlezo.citymapsengine;

import android.graphics.Bitmap;

import com.ixlezo.citymapsengine.options.CanvasFeatureOptions;

/**
 * Base of the shapes drawn on the map canvas (ellipse, image, line, polygon, rectangle, square).
 * The constructor creates the native shape through createFeature, then applies the common
 * options.
 */
public abstract class CanvasFeature {
    protected long mNativePtr;

    public CanvasFeature(CanvasFeatureOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("CanvasFeatureOptions cannot be null. Please use an appropriate default options object.");
        }
        // createFeature runs before the subclass's field initializers, so overrides must not rely
        // on subclass fields.
        mNativePtr = createFeature();

        nativeSetFillColor(mNativePtr, options.getFillColor());
        nativeSetStrokeColor(mNativePtr, options.getStrokeColor());
        nativeSetStrokeWidth(mNativePtr, options.getStrokeWidth());
        nativeSetZIndex(mNativePtr, options.getZIndex());
        nativeSetVisible(mNativePtr, options.isVisible());
        if (options.getImage() != null) {
            setImageFromBitmap(options.getImage());
        }
    }

    /**
     * Creates the native shape of the subclass, usually with nativeCreateShape.
     * @return the pointer of the native shape.
     */
    protected abstract long createFeature();

    /**
     * Sets the image the feature fills with. The pixels go to native code as ARGB ints, row by row.
     */
    public void setImageFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        nativeSetImageFromBitmap(mNativePtr, pixels, width, height);
    }

    /**
     * @param type one of the CanvasFeatureType values.
     * @return the pointer of the new native shape.
     */
    protected native long nativeCreateShape(int type);
    private native void nativeSetFillColor(long ptr, int color);
    private native void nativeSetStrokeColor(long ptr, int color);
    private native void nativeSetStrokeWidth(long ptr, float width);
    private native void nativeSetZIndex(long ptr, float zIndex);
    private native void nativeSetVisible(long ptr, boolean visible);
    private native void nativeSetImageFromBitmap(long ptr, int[] pixels, int width, int height);
}
