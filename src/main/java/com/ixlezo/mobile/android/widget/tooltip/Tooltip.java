package com.ixlezo.mobile.android.widget.tooltip;

/**
 * Contract for one tooltip's visibility and placement. setOffsetX and setOffsetY shift the tooltip
 * by a delta, while offsetTo places it at an absolute location. Hiding may be animated or
 * immediate.
 */
interface Tooltip {

    /**
     * Return whether the tooltip is currently showing
     *
     * @return true, if tooltip is shown
     */
    public boolean isShown();

    /**
     * Return whether the tooltip has been attached (view is not null).
     *
     * @return true, if attached to view
     */
    public boolean isAttached();

    /**
     * Show the tooltip on screen
     */
    public void show();

    /**
     * Hide the tooltip
     *
     * @param immediate set whether to hide the tooltip immediately or showing a disappearing animation
     */
    public void hide(boolean immediate);

    /**
     * Set a delta X that this tooltip should be offset by.
     *
     * @param dX Delta X in pixels
     */
    public void setOffsetX(int dX);

    /**
     * Set a delta Y that this tooltip should be offset by.
     *
     * @param dY Delta Y in pixels
     */
    public void setOffsetY(int dY);

    /**
     * Offset this tooltip to be drawn at a particular X, Y location
     */
    public void offsetTo(int newX, int newY);
}
