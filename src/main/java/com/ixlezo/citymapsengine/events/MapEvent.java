/*
 * Describes a change to a map view: the view, a phase code from the constants below and the
 * position involved, each replaceable through its setter after construction.
 */
package com.ixlezo.citymapsengine.events;

import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.MapView;

public class MapEvent
{
    public static final int MOVE_START = 0;
    public static final int MOVE_END = 1;
    public static final int ZOOM_START = 2;
    public static final int ZOOM_END = 3;
    public static final int ROTATE_START = 4;
    public static final int ROTATE_CHANGE = 5;
    public static final int ROTATE_END = 6;
    public static final int TILT_START = 7;
    public static final int TILT_CHANGE = 8;
    public static final int TILT_END = 9;
    public static final int ANIMATION_BEGIN = 10;
    public static final int ANIMATION_END = 11;

    private MapView mMap;
    private int mType;
    private MapPosition mPosition;

    /**
     * Only the view is set here; the type defaults to 0, which reads as MOVE_START, and the
     * position stays null until setPosition is called.
     */
    public MapEvent(MapView map)
    {
        mMap = map;
    }
    
    public final MapView getMap() { return mMap; }
    public final MapPosition getPosition() { return mPosition; }
    public final int getType() { return mType; }
    
    public void setMap(MapView map) { mMap = map; }
    public void setPosition(MapPosition pos) { mPosition = pos; }
    public void setType(int type) { mType = type; }
}
