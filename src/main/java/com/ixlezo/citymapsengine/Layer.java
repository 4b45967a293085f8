/*
 * Base for map layers that hold a native layer handle, which the subclass makes through
 * createLayer. The constructor rejects null options, records visibility from them and then asks
 * the subclass for the handle. The visibility and z-index setters update a Java copy and forward
 * the value to native code, and onDestroy frees the handle. LayerDescription and applyOptions let
 * subclasses turn options into zoom and visibility values.
 */
package com.ixlezo.citymapsengine;

import android.util.Log;

import com.ixlezo.citymapsengine.options.LayerOptions;

public abstract class Layer {
    //
    // Internal Class
    //
    protected class LayerDescription {
        public int minZoom;
        public int maxZoom;
        public boolean visible;

        public LayerDescription() {
            minZoom = 0;
            maxZoom = 30;
            visible = true;
        }
    }

    //
    // Members
    //
    protected long mNativePtr;
    private boolean mVisible;
    private float mZIndex;
    private LayerOptions mOptions;

    //
    // Constructor
    //
    public Layer(LayerOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("LayerOptions cannot be null. Please use an appropriate default options object.");
        }

        mOptions = options;
        mVisible = options.isVisible();
        // Z-index starts at 0 whatever the options say, and it is not sent to native code until
        // setZIndex is called.
        mZIndex = 0.0f;
        // Called from this constructor, so the subclass's createLayer runs before the subclass's
        // own field initializers and constructor body, and it must not depend on them.
        mNativePtr = createLayer(options);
    }

    //
    // GC
    //
    protected void onDestroy() {
        Log.w("MapEngine", "Deleting Layer.");

        // The handle is freed after this, so no setter should be called again.
        nativeRelease(mNativePtr);
    }

    //
    // Protected Functions
    //
    protected abstract long createLayer(LayerOptions options);

    protected void applyOptions(LayerOptions options, LayerDescription description) {
        description.minZoom = options.getMinZoom();
        description.maxZoom = options.getMaxZoom();
        description.visible = options.isVisible();
    }

    protected void postUpdate() {

    }

    //
    // Public Functions
    //
    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean isVisible) {
        mVisible = isVisible;
        nativeSetVisible(mNativePtr, mVisible);
    }

    //
    // Z Index
    //
    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
        nativeSetZIndex(mNativePtr, zIndex);
    }

    public float getZIndex() {
        return mZIndex;
    }

    //
    // Custom Native Wrapper Functions
    //
    private native void nativeRelease(long pointer);
    private native void nativeSetVisible(long pointer, boolean isVisible);
    private native void nativeSetZIndex(long pointer, float zIndex);
}
