/*
 * Pairs a marker with a touch or drag kind coded by the int constants below; the setters let both
 * fields change after construction.
 */
package com.ixlezo.citymapsengine.events;

import com.ixlezo.citymapsengine.Marker;

public class MarkerEvent
{
    public static final int TOUCH_UP = 0;
    public static final int TOUCH_DOWN = 1;
    public static final int TAP = 2;
    public static final int DOUBLE_TAP = 3;
    public static final int LONG_PRESS = 4;
    public static final int DRAG_START = 5;
    public static final int DRAG_MOVE = 6;
    public static final int DRAG_END = 7;
    
    private Marker mMarker;
    private int mType;
    
    /**
     * mType keeps its default 0, which reads as TOUCH_UP until setType is called.
     */
    public MarkerEvent(Marker marker) { mMarker = marker; }
   
    public final Marker getMarker() { return mMarker; }
    public final int getType() { return mType; }
    
    public void setMarker(Marker marker) { mMarker = marker; }
    public void setType(int type) { mType = type; }
    
}
