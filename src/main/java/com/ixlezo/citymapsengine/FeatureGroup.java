/*
 * Named group of canvas features backed by a native group: each add or remove updates a Java list
 * of the features and makes the matching native call with the feature's native pointer, while the
 * active flag is held only on the native side.
 */
package com.ixlezo.citymapsengine;

import java.util.ArrayList;

public class FeatureGroup {
    protected long mNativePointer;
    private String mName;
    private ArrayList<CanvasFeature> mFeatures;

    protected FeatureGroup(long nativePointer, String name) {
        mNativePointer = nativePointer;
        mName = name;
        mFeatures = new ArrayList<CanvasFeature>();
    }

    public void addFeature(CanvasFeature feature) {
        mFeatures.add(feature);
        nativeAddFeature(mNativePointer, feature.mNativePtr);
    }

    public void removeFeature(CanvasFeature feature) {
        // ArrayList.remove drops only the first matching entry, and the native remove is called
        // even when the feature was not in the list.
        mFeatures.remove(feature);
        nativeRemoveFeature(mNativePointer, feature.mNativePtr);
    }

    public void removeAllFeature() {
        mFeatures.clear();
        nativeRemoveAllFeatures(mNativePointer);
    }

    public void setActive(boolean active) {
        nativeSetActive(mNativePointer, active);
    }

    public boolean isActive() {
        return nativeIsActive(mNativePointer);
    }

    public String getName() {
        return mName;
    }

    /* Native Methods */
    private native void nativeAddFeature(long ptr, long feature);
    private native void nativeRemoveFeature(long ptr, long feature);
    private native void nativeRemoveAllFeatures(long ptr);

    private native void nativeSetActive(long ptr, boolean active);
    private native boolean nativeIsActive(long ptr);
}
