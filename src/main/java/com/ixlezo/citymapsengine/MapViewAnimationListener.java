package com.ixlezo.citymapsengine;

/**
 * Interface definition for a callback to be invoked when a MapView's animation ends.
 */
public interface MapViewAnimationListener
{
    /**
     * Called when the animation finishes.
     *
     * @param canceled <b>true</b> if canceled before the animation finished.
     */
    void onAnimationEnd(boolean canceled);
}
