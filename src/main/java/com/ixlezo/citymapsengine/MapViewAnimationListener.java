package com.ixlezo.citymapsengine;

/**
 * Interface definition for a callback to be invoked when a MapView's animation ends.
 */
public interface MapViewAnimationListener
{
    /**
     * Called when the animation finishes.
     *
     * @param completed <b>true</b> if the animation ran to its end.
     */
    void onAnimationEnd(boolean completed);
}
