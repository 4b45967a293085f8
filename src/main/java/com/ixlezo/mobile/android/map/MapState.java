/*
 * Captures a map camera (center, zoom, rotation, tilt) plus extents, user location and a radius,
 * so a map's view can be saved, parcelled across Android state saves and reapplied later.
 * Instances come from defaults, preferences, a live IxlezoMapView, a MapPosition or a parcel.
 * apply() pushes only the MapPosition back onto a map, either at once or animated. A single static
 * instance, refreshed by updateCurrentState, serves as the shared current state.
 */
package com.ixlezo.mobile.android.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.StringUtils;

/**
 * Instances of this class hold a map position + orientation + tilt.
 */
public class MapState implements Parcelable {

    private static final double MapStateDefaultTilt = 0.0;

    private static final double MapStateDefaultRotation = 0.0;

    /**
     * Starting center for each MapState built by the no-argument constructor;
     * createDefaultMapState replaces it when preferences or a device location give one.
     */
    public final static LonLat MapStateDefaultLonLat = new LonLat(-42.059036, 21.194574);

    public static final float MapStateDefaultZoom = 2f;

    /**
     * Shared current state: null until updateCurrentState first runs, after which the same
     * instance is updated in place.
     */
    private static MapState sMapState;

    private MapPosition mMapPosition = null;
    private UserLocation mUserLocation = null;
    /**
     * Stays 0 unless update fills it from a map or a parcel restores it.
     */
    private float mMapRadius;
    private LonLatBounds mExtents;

    public MapState(){
        mMapPosition = new MapPosition(MapStateDefaultLonLat, MapStateDefaultZoom, MapStateDefaultRotation, MapStateDefaultTilt);
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other mixes up restored values.
     */
    protected MapState(Parcel in) {
        mMapPosition = in.readParcelable(MapPosition.class.getClassLoader());
        mUserLocation = in.readParcelable(UserLocation.class.getClassLoader());
        mMapRadius = in.readFloat();
        mExtents = in.readParcelable(LonLatBounds.class.getClassLoader());
    }
    /**
     * update ignores a null map, so a null argument leaves every field unset, the position
     * included.
     */
    public MapState(IxlezoMapView mapView) {
        update(mapView);
    }
    /**
     * Keeps the given MapPosition object itself, so later changes to that object show through this
     * state.
     */
    public MapState(MapPosition position) {
        mMapPosition = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mMapPosition, flags);
        dest.writeParcelable(mUserLocation, flags);
        dest.writeFloat(mMapRadius);
        dest.writeParcelable(mExtents, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapState> CREATOR = new Creator<MapState>() {
        @Override
        public MapState createFromParcel(Parcel in) {
            return new MapState(in);
        }

        @Override
        public MapState[] newArray(int size) {
            return new MapState[size];
        }
    };

    /**
     * Picks the starting camera in three tiers: the last saved center and zoom from the config
     * preferences, else the device's best known location at zoom 15, else the class defaults at
     * zoom 2. A stored coordinate of exactly 0 on either axis counts as unset. For example, lon
     * 12.5 with lat 0 ignores the saved values, zoom included.
     */
    public static MapState createDefaultMapState(Context ctx) {
        MapState state = new MapState();

        SharedPreferences prefs = SharedPrefUtils.getConfigSharedPreferences(ctx);

        float zoom = SharedPrefUtils.getFloat(prefs, Pref.LAST_MAP_ZOOM, 15.f);

        float lon = SharedPrefUtils.getFloat(prefs, Pref.LAST_MAP_LON, 0.f);
        float lat = SharedPrefUtils.getFloat(prefs, Pref.LAST_MAP_LAT, 0.f);

        if (lon != 0 && lat != 0) {
            state.mMapPosition.zoom = zoom;
            state.mMapPosition.center.longitude = lon;
            state.mMapPosition.center.latitude = lat;
        } else {
            // Use the last known location
            Location bestLocation = MapUtils.findBestLocation(ctx);
            if (bestLocation != null) {
                state.mMapPosition.center =
                        new LonLat(bestLocation.getLongitude(), bestLocation.getLatitude());
                state.mMapPosition.zoom = 15.f;
            }
        }

        return state;
    }

    /**
     * Fallback used only by getUserLocation; it is a different point from MapStateDefaultLonLat,
     * which seeds the camera.
     */
    private static LonLat getDefaultLocation() {
        return new LonLat(-74.0064, 40.7142);
    }


    public static MapState getCurrentState() {
        return sMapState;
    }

    /**
     * Creates the shared state lazily on the first call, then refreshes that same object from the
     * given map on each call.
     */
    public static void updateCurrentState(IxlezoMapView map) {
        if (sMapState == null) {
            sMapState = new MapState();
        }
        sMapState.update(map);
    }

    /**
     *
     * @param map A IxlezoMapView object
     *
     * Updates this object with the center, zoom, orientation, tilt, extents, user location
     * and radius of the input map
     */
    private void update(IxlezoMapView map) {
        // A null map leaves all fields as they were.
        if (map != null) {
            mMapPosition = new MapPosition(map.getCenter(),
                                           map.getZoom(),
                                           map.getOrientation(),
                                           map.getTilt());
            mExtents = map.getExtents();
            mUserLocation = map.getUserLocation();
            mMapRadius = MapUtils.getMapRadius(map);
        }
    }

    public LonLat getUserLocation() {
        // Returns a new LonLat rather than the UserLocation's own position, and falls back to the
        // fixed default when no location was captured.
        return mUserLocation != null ? new LonLat(mUserLocation.position.longitude, mUserLocation.position.latitude) : getDefaultLocation();
    }


    public MapPosition getMapPosition() {
        return mMapPosition;
    }
    public float getMapRadius() {
        return mMapRadius;
    }

    /**
     * Apply this MapState to the input map. There is no animation to set
     * this MapState's center, zoom, and tilt; it occurs instantly.
     *
     * @param map A IxlezoMapView object
     */
    public void apply(IxlezoMapView map) {
        map.setMapPosition(mMapPosition);
    }

    /**
     * Apply this MapState to the input map. An animation settles the map to match
     * this MapState's center, zoom, and tilt.
     *
     * @param map A IxlezoMapView object
     * @param animationTime Duration of the animation
     */
    public void apply(IxlezoMapView map, long animationTime) {
        map.setMapPosition(mMapPosition, animationTime);
    }

    @Override
    public String toString() {
        // Reads through mMapPosition, so a position must have been set.
        return StringUtils.buildToString(MapState.class, new String[]{"Longitude=%s", "Latitude=%s", "Zoom=%s", "Rotation=%s", "Tilt=%s"},
                new Object[]{mMapPosition.center.longitude, mMapPosition.center.latitude, mMapPosition.zoom, mMapPosition.orientation, mMapPosition.tilt});
    }

    public LonLatBounds getExtents() {
        return mExtents;
    }
}
