/*
 * Integer x, y and zoom triple compared by value; equals and hashCode both use all three fields.
 */
package com.ixlezo.citymapsengine;

public class GridPoint
{
    public int x;
    public int y;
    public int zoom;

    public GridPoint() {
        zoom = 0;
        x = 0;
        y = 0;
    }

    public GridPoint(int _x, int _y, int _zoom) {
        x = _x;
        y = _y;
        zoom = _zoom;
    }

    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (obj instanceof GridPoint){
            GridPoint pnt = (GridPoint)obj;
            isEqual = (x == pnt.x) && (y == pnt.y) && (zoom == pnt.zoom);
        }

        return isEqual;
    }

    public int hashCode() {
        // XOR keeps the hash consistent with equals, but (1,2,3) and (3,2,1) both hash to 0.
        return x ^ y ^ zoom;
    }
}
