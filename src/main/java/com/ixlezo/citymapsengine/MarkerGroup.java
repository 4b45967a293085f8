package com.ixlezo.citymapsengine;

import java.util.ArrayList;

/**
 * String markers by a common property or tag.
 */
public class MarkerGroup {
    /**
     * The pointer to the marker group in the native engine.
     */
    protected long mNativePointer = 0;

    /** Whether or not this markergroup uses collisions */
    private boolean mCollisionsActive = false;

    /** The name of the markergroup */
    private String mName = null;

    /** The markers in the markergroup */
    private ArrayList<Marker> mMarkers = null;

    /** The associated map view */
    private MapView mMap = null;

    /**
     * Takes an existing native group pointer and starts with an empty Java list. Markers are only
     * tracked once they go through addMarker.
     */
    protected MarkerGroup(long nativePointer, String name, MapView map) {
        mNativePointer = nativePointer;
        mName = name;
        mMarkers = new ArrayList<Marker>();
        mMap = map;
    }

    /**
     * Adds a marker to the group.  The marker should only be in one marker group at  a time.
     * @param marker the marker to add
     */
    public void addMarker(Marker marker) {
        // The Java list, the marker's map and the native group are updated together, so postUpdate
        // and setMap reach every marker the engine holds for this group.
        mMarkers.add(marker);
        marker.setMap(mMap);
        nativeAddMarker(mNativePointer, marker.mNativePointer);
    }

    /**
     * Returns true if collisions are active.
     * @return if collisions are active.
     */
    public boolean getCollisionsActive() {
        return mCollisionsActive;
    }

    /**
     * Get the name of the markergroup.
     * @return the name of the markergroup
     */
    public String getName() {return mName;}

    /**
     * Calls post update on it's internal markers.
     */
    protected void postUpdate() {
        // Only markers added through this group are visited, in the order they were added.
        for (Marker m : mMarkers) {
            m.postUpdate();
        }
    }

    /**
     * Removes all the markers from the markergroup.
     */
    public void removeAllMarkers() {
        // The native group is emptied first. Each marker is then detached from the map before the
        // list is cleared, so no marker keeps this group's map afterwards.
        nativeRemoveAllMarkers(mNativePointer);
        for (Marker m : mMarkers) {
            m.setMap(null);
        }
        mMarkers.clear();
    }

    /**
     * Removes a marker from the markergroup.
     * @param marker the marker to remove.
     */
    public void removeMarker(Marker marker) {
        // List.remove drops only the first matching entry. The marker is detached and removed
        // natively whether or not it was found in the list.
        mMarkers.remove(marker);
        marker.setMap(null);
        nativeRemoveMarker(mNativePointer, marker.mNativePointer);
    }

    /**
     * Controls collisions.
     * @param c whether or not collisions are to be active.
     */
    public void setCollisionsActive(boolean c) {
        // getCollisionsActive returns this cached flag; the value is not read back from the
        // engine.
        mCollisionsActive = c;
        nativeSetCollisionsActive(mNativePointer, c);
    }

    /**
     * Set the map associated with this group.
     * @param map The map to associate with.
     */
    protected void setMap(MapView map) {
        // The new map is pushed to every current marker, and a null map detaches them all.
        mMap = map;
        for (Marker m : mMarkers) {
            m.setMap(map);
        }
    }

    /****************** Native functions below *******************/

    /**
     * Add a marker to this group.
     * @param enginePtr pointer to this object.
     * @param markerEnginePtr pointer to marker object.
     */
    private native void nativeAddMarker(long enginePtr, long markerEnginePtr);

    /**
     * Removes all the markers from this group.
     * @param enginePtr pointer to this object.
     */
    private native void nativeRemoveAllMarkers(long enginePtr);

    /**
     * Removes a marker.
     * @param enginePtr pointer to this object.
     * @param markerEnginePtr the pointer to remove.
     */
    private native void nativeRemoveMarker(long enginePtr, long markerEnginePtr);

    /**
     * Set this group's collision settings.
     * @param enginePtr pointer to this object.
     * @param active whether or not collisions are active.
     */
    private native void nativeSetCollisionsActive(long enginePtr, boolean active);
}
