package com.ixlezo.citymapsengine.options;

public class LayerOptions {
    private int mMinZoom = 0;
    private int mMaxZoom = 30;
    private boolean mVisible = true;

    /**
     * Sets the minimum zoom of the layer. Layers will not be rendered below this zoom.
     * @param minZoom  Value within [0..30], below the maximum zoom.
     * @return
     */
    public LayerOptions minZoom(int minZoom) {
        // minZoom must lie in 0..30 and strictly below the current maxZoom. With the default
        // maxZoom 30, 29 is accepted and 30 rejected. After maxZoom(5), minZoom(10) throws.
        if (minZoom >= mMaxZoom || minZoom < 0 || minZoom > 30) {
            throw new IllegalArgumentException("MinZoom must be within [0..30]");
        }
        mMinZoom = minZoom;
        return this;
    }

    /**
     * Sets the maximum zoom of the layer. Layers will not be rendered above this zoom.
     * @param maxZoom
     * @return
     */
    public LayerOptions maxZoom(int maxZoom) {
        // No range check, and no comparison with minZoom. Call order therefore decides which pairs
        // are accepted.
        mMaxZoom = maxZoom;
        return this;
    }

    /**
     * Sets whether the layer will be rendered.
     * @param visible
     * @return
     */
    public LayerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }


    public int getMinZoom() { return mMinZoom; }
    public int getMaxZoom() { return mMaxZoom; }
    public boolean isVisible() { return mVisible; }
}
