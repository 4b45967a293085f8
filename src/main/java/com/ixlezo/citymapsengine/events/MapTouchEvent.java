/*
 * Describes a touch on a map view: the view, a touch kind from the constants below and the touched
 * point as a longitude and latitude.
 */
package com.ixlezo.citymapsengine.events;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapView;

public class MapTouchEvent
{
    public static final int TOUCH_UP = 0;
    public static final int TOUCH_DOWN = 1;
    public static final int TOUCH_MOVE = 2;
    public static final int TAP = 3;
    public static final int DOUBLE_TAP = 4;
    public static final int LONG_PRESS = 5;

    private MapView mMap;
    private int mType;
    private LonLat mTouchPoint;
    
    /**
     * The type defaults to 0, which reads as TOUCH_UP, and the touch point stays null until
     * setTouchPoint is called.
     */
    public MapTouchEvent(MapView map)
    {
        mMap = map;
    }
  
    public final MapView getMap() { return mMap; }
    public final LonLat getTouchPoint() { return mTouchPoint; }
    public final int getType() { return mType; }

    public void setMap(MapView map) { mMap = map; }
    public void setTouchPoint(LonLat position) { mTouchPoint = position; }
    public void setType(int type) { mType = type; }
}
