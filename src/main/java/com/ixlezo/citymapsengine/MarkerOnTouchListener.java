package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.events.MarkerEvent;

/**
 * Callback for touches on a marker. Returning true marks the event as consumed.
 */
public interface MarkerOnTouchListener {
    /**
     * Defines what happens when a touch event occurs on a marker
     * @param event the event that happened on the marker.
     * @return true if the event was consumed, false if not.
     */
	public boolean onTouchEvent(MarkerEvent event);
}
