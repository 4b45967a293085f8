package com.ixlezo.citymapsengine;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for libMapEngine's map (not rebuilt here): a plain camera per native map that remembers what it was
 * set to (center, zoom, orientation, tilt, zoom range, padding, tracking mode) and answers from it; extents and
 * project/unproject come from a plain Web-Mercator (256 dp tiles, no rotation or tilt) of the view's size, in
 * the view's pixels. A move or animation completes at once: the engine's map events ANIMATION_BEGIN and
 * ANIMATION_END go to the MapView that made the map listener (MapView.onMapEvent), then the completion listener
 * is told it finished, on the main thread; a map view that is enabled reports its camera the same way. A tap or
 * long press of the window is a map touch event at that place (MapView.onMapTouchEvent); a drag moves the map,
 * between MOVE_START and MOVE_END. Marker groups and feature groups are plain pointers. Nothing is drawn.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowWindowAndroid {

    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;

    private static final AtomicLong sPointers = new AtomicLong();
    private static final Map<Long, Camera> sCameras = new HashMap<>();
    private static volatile LonLat sUserLocation;

    /** What a native map holds here. */
    static final class Camera {
        double lon;
        double lat;
        float zoom;
        double orientation;
        double tilt;
        float minZoom;
        float maxZoom;
        /** The size the map was made with, in dp, for a view not laid out yet. */
        float width;
        float height;
        /** Left, top, right, bottom, in pixels. */
        final int[] padding = new int[4];
        int trackingMode;
        /** The view whose map listener the engine calls. */
        MapView view;
    }

    static long newPointer() {
        return sPointers.incrementAndGet();
    }

    static long createCamera(MapView.MapDescription description) {
        Camera camera = new Camera();
        camera.minZoom = description.minZoom;
        camera.maxZoom = description.maxZoom;
        camera.width = description.mapSize.width;
        camera.height = description.mapSize.height;
        set(camera, description.center.longitude, description.center.latitude, description.zoom,
                description.rotation, description.tilt);
        long pointer = newPointer();
        synchronized (sCameras) {
            sCameras.put(pointer, camera);
        }
        return pointer;
    }

    private static Camera camera(long pointer) {
        synchronized (sCameras) {
            Camera camera = sCameras.get(pointer);
            if (camera == null) {
                throw new IllegalStateException("no native map " + pointer);
            }
            return camera;
        }
    }

    /** The views of the maps made so far. */
    static List<MapView> views() {
        List<MapView> views = new ArrayList<>();
        synchronized (sCameras) {
            for (Camera camera : sCameras.values()) {
                if (camera.view != null) {
                    views.add(camera.view);
                }
            }
        }
        return views;
    }

    /** A location fix reaches every map: a tracking one follows it, and its listener hears of it. */
    static void userLocationChanged(LonLat location) {
        sUserLocation = location;
        List<Camera> cameras;
        synchronized (sCameras) {
            cameras = new ArrayList<>(sCameras.values());
        }
        for (Camera camera : cameras) {
            if (camera.trackingMode != MapView.MAP_TRACKING_MODE_NONE) {
                move(camera, location.longitude, location.latitude, camera.zoom, camera.orientation, camera.tilt, null);
            }
            if (camera.view != null) {
                UserLocation userLocation = new UserLocation();
                userLocation.position = new LonLat(location);
                camera.view.onUserLocationChange(userLocation);
            }
        }
    }

    // --- Web-Mercator, in units of a world `scale` wide

    static double worldX(double lon, double scale) {
        return (lon + 180) / 360 * scale;
    }

    static double worldY(double lat, double scale) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    private static double lon(double x, double scale) {
        return x / scale * 360 - 180;
    }

    private static double lat(double y, double scale) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
    }

    // --- the camera

    private static void set(Camera camera, double lon, double lat, float zoom, double orientation, double tilt) {
        synchronized (camera) {
            camera.lon = ((lon + 180) % 360 + 360) % 360 - 180;
            camera.lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
            camera.zoom = zoom < 0 ? camera.zoom : Math.max(camera.minZoom, Math.min(camera.maxZoom, zoom));
            camera.orientation = (orientation % 360 + 360) % 360;
            camera.tilt = Math.max(0, Math.min(MapView.MAX_TILT, tilt));
        }
    }

    /** Moves at once, as an animation of the engine that has ended. */
    private static void move(Camera camera, double lon, double lat, float zoom, double orientation, double tilt,
                             final Object listener) {
        event(camera, MapEvent.ANIMATION_BEGIN);
        set(camera, lon, lat, zoom, orientation, tilt);
        event(camera, MapEvent.ANIMATION_END);
        if (camera.view != null) {
            ShadowDataTileLayer.loadVisibleTiles(camera.view);
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((MapViewAnimationListener) listener).onAnimationEnd(true);
                }
            });
        }
    }

    /** A map event to the map listener, as the engine sends it. */
    private static void event(Camera camera, int type) {
        if (camera.view != null) {
            callback(MapView.class, camera.view, "onMapEvent", new Class<?>[]{int.class}, type);
        }
    }

    /** Calls a method by which the engine tells the Java side of something. */
    static void callback(Class<?> type, Object target, String name, Class<?>[] parameters, Object... arguments) {
        try {
            Method method = type.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            method.invoke(target, arguments);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- the view's frame, in its pixels

    private double width(Camera camera) {
        return mRealWindow.getWidth() > 0 ? mRealWindow.getWidth() : camera.width * density();
    }

    private double height(Camera camera) {
        return mRealWindow.getHeight() > 0 ? mRealWindow.getHeight() : camera.height * density();
    }

    /** The width of the world at the camera's zoom, in pixels. */
    private double scale(double zoom) {
        return TILE_SIZE * density() * Math.pow(2, zoom);
    }

    /** Where the camera's center shows: the middle of the padded view. */
    private double focusX(Camera camera) {
        return camera.padding[0] + (width(camera) - camera.padding[0] - camera.padding[2]) / 2;
    }

    private double focusY(Camera camera) {
        return camera.padding[1] + (height(camera) - camera.padding[1] - camera.padding[3]) / 2;
    }

    PointF project(Camera camera, double lon, double lat) {
        double scale = scale(camera.zoom);
        return new PointF((float) (worldX(lon, scale) - worldX(camera.lon, scale) + focusX(camera)),
                (float) (worldY(lat, scale) - worldY(camera.lat, scale) + focusY(camera)));
    }

    private LonLat unproject(Camera camera, double x, double y) {
        double scale = scale(camera.zoom);
        return new LonLat(lon(worldX(camera.lon, scale) + x - focusX(camera), scale),
                lat(worldY(camera.lat, scale) + y - focusY(camera), scale));
    }

    /**
     * The zoom at which the bounds fill a width and height in pixels (a hair less, so that rounding leaves them
     * inside), within the camera's zoom range.
     */
    private float fit(Camera camera, double minX, double minY, double maxX, double maxY, double width, double height) {
        double base = scale(0);
        double zoomX = Math.log(width / Math.abs(worldX(maxX, base) - worldX(minX, base))) / Math.log(2);
        double zoomY = Math.log(height / Math.abs(worldY(minY, base) - worldY(maxY, base))) / Math.log(2);
        return (float) Math.max(camera.minZoom, Math.min(camera.maxZoom, Math.min(zoomX, zoomY) - 0.001));
    }

    /** Fits the bounds into the screen rectangle and shows their middle at its middle. */
    private void moveToBounds(Camera camera, double minX, double minY, double maxX, double maxY,
                              double left, double top, double right, double bottom, Object listener) {
        float zoom = fit(camera, minX, minY, maxX, maxY, right - left, bottom - top);
        double scale = scale(zoom);
        double x = (worldX(minX, scale) + worldX(maxX, scale)) / 2 - ((left + right) / 2 - focusX(camera));
        double y = (worldY(minY, scale) + worldY(maxY, scale)) / 2 - ((top + bottom) / 2 - focusY(camera));
        move(camera, lon(x, scale), lat(y, scale), zoom, camera.orientation, camera.tilt, listener);
    }

    private void moveBy(Camera camera, double dx, double dy, Object listener) {
        LonLat center = unproject(camera, focusX(camera) + dx, focusY(camera) + dy);
        move(camera, center.longitude, center.latitude, camera.zoom, camera.orientation, camera.tilt, listener);
    }

    // --- the gestures of the window (in dp)

    /** The camera of this view's map, or null before it is made. */
    Camera camera() {
        long pointer = ((MapView) mRealWindow).getNativePointer();
        return pointer == 0 ? null : camera(pointer);
    }

    @Override
    protected void onTap(double x, double y, boolean longPress) {
        Camera camera = camera();
        if (camera != null && camera.view != null) {
            callback(MapView.class, camera.view, "onMapTouchEvent", new Class<?>[]{int.class, LonLat.class},
                    longPress ? MapTouchEvent.LONG_PRESS : MapTouchEvent.TAP,
                    unproject(camera, x * density(), y * density()));
        }
    }

    @Override
    protected void onDragStart() {
        Camera camera = camera();
        if (camera != null) {
            event(camera, MapEvent.MOVE_START);
        }
    }

    /** The map follows the finger. */
    @Override
    protected void onDrag(double dx, double dy) {
        Camera camera = camera();
        if (camera != null) {
            LonLat center = unproject(camera, focusX(camera) - dx * density(), focusY(camera) - dy * density());
            set(camera, center.longitude, center.latitude, camera.zoom, camera.orientation, camera.tilt);
        }
    }

    @Override
    protected void onDragEnd() {
        Camera camera = camera();
        if (camera != null) {
            event(camera, MapEvent.MOVE_END);
            if (camera.view != null) {
                ShadowDataTileLayer.loadVisibleTiles(camera.view);
            }
        }
    }

    // --- the native methods

    @Implementation
    protected long nativeCreateMap(MapView.MapDescription options) {
        return createCamera(options);
    }

    @Implementation
    protected long nativeInit(long map) {
        return map;
    }

    @Implementation
    protected void nativeCreateMapListener(long map) {
        camera(map).view = (MapView) mRealWindow;
    }

    /** The map comes up showing its camera, which the engine reports like a move that has ended. */
    @Implementation
    protected void nativeEnable(long mapPtr, long backends) {
        Camera camera = camera(mapPtr);
        move(camera, camera.lon, camera.lat, camera.zoom, camera.orientation, camera.tilt, null);
    }

    @Implementation
    protected void nativeResetToPosition(long pointer, double longitude, double latitude, float zoomLevel,
                                         double orientation, double tilt) {
        set(camera(pointer), longitude, latitude, zoomLevel, orientation, tilt);
    }

    @Implementation
    protected boolean nativeIsAnimating(long mapPtr) {
        return false;
    }

    @Implementation
    protected void nativeSetPadding(long map, int left, int top, int right, int bottom) {
        if (map == 0) {
            // MapView.setPadding reaches here also before the map is made, e.g. from the view's own setup.
            return;
        }
        int[] padding = camera(map).padding;
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    @Implementation
    protected long nativeGetCanvasFeatureGroup(long pointer, String groupName) {
        return newPointer();
    }

    @Implementation
    protected long nativeGetMarkerGroup(long pointer, String id) {
        return newPointer();
    }

    @Implementation
    protected void nativeSetTrackingMode(long pointer, int trackingMode) {
        Camera camera = camera(pointer);
        camera.trackingMode = trackingMode;
        LonLat location = sUserLocation;
        if (trackingMode != MapView.MAP_TRACKING_MODE_NONE && location != null) {
            move(camera, location.longitude, location.latitude, camera.zoom, camera.orientation, camera.tilt, null);
        }
    }

    @Implementation
    protected int nativeGetTrackingMode(long pointer) {
        return camera(pointer).trackingMode;
    }

    /** The last fix, or none. */
    @Implementation
    protected UserLocation nativeGetUserLocation(long pointer) {
        if (sUserLocation == null) {
            return null;
        }
        UserLocation location = new UserLocation();
        location.position = new LonLat(sUserLocation);
        return location;
    }

    @Implementation
    protected double nativeGetTilt(long pointer) {
        return camera(pointer).tilt;
    }

    @Implementation
    protected void nativeSetTilt(long pointer, double tilt) {
        Camera camera = camera(pointer);
        move(camera, camera.lon, camera.lat, camera.zoom, camera.orientation, tilt, null);
    }

    @Implementation
    protected double nativeGetOrientation(long pointer) {
        return camera(pointer).orientation;
    }

    @Implementation
    protected void nativeSetOrientation(long pointer, double newOrientation, double duration, Object listener) {
        Camera camera = camera(pointer);
        move(camera, camera.lon, camera.lat, camera.zoom, newOrientation, camera.tilt, listener);
    }

    @Implementation
    protected LonLatBounds nativeGetExtents(long pointer) {
        Camera camera = camera(pointer);
        LonLat min = unproject(camera, 0, height(camera));
        LonLat max = unproject(camera, width(camera), 0);
        return new LonLatBounds(min, max);
    }

    @Implementation
    protected double nativeGetResolution(long pointer) {
        return MapUtil.getResolutionForZoom(camera(pointer).zoom);
    }

    @Implementation
    protected float nativeGetZoom(long pointer) {
        return camera(pointer).zoom;
    }

    @Implementation
    protected LonLat nativeGetCenter(long pointer) {
        Camera camera = camera(pointer);
        return new LonLat(camera.lon, camera.lat);
    }

    @Implementation
    protected PointF nativeProject(long pointer, double longitude, double latitude) {
        return project(camera(pointer), longitude, latitude);
    }

    @Implementation
    protected LonLat nativeUnproject(long pointer, double x, double y) {
        return unproject(camera(pointer), x, y);
    }

    @Implementation
    protected void nativeSetMapPosition(long pointer, double longitude, double latitude, float zoomLevel,
                                        double orientation, double tilt, double duration, Object listener) {
        move(camera(pointer), longitude, latitude, zoomLevel, orientation, tilt, listener);
    }

    @Implementation
    protected void nativeSetMinZoom(long pointer, float minZoom) {
        Camera camera = camera(pointer);
        camera.minZoom = minZoom;
        set(camera, camera.lon, camera.lat, camera.zoom, camera.orientation, camera.tilt);
    }

    @Implementation
    protected void nativeSetMaxZoom(long pointer, float maxZoom) {
        Camera camera = camera(pointer);
        camera.maxZoom = maxZoom;
        set(camera, camera.lon, camera.lat, camera.zoom, camera.orientation, camera.tilt);
    }

    @Implementation
    protected void nativeMoveByPixels(long pointer, double x, double y, double duration, Object listener) {
        moveBy(camera(pointer), x, y, listener);
    }

    @Implementation
    protected void nativeMovePixelToPixel(long pointer, double x1, double y1, double x2, double y2, double duration,
                                          Object listener) {
        moveBy(camera(pointer), x1 - x2, y1 - y2, listener);
    }

    @Implementation
    protected void nativeMoveToScreenPosition(long pointer, double x, double y, double duration, Object listener) {
        Camera camera = camera(pointer);
        moveBy(camera, x - focusX(camera), y - focusY(camera), listener);
    }

    @Implementation
    protected void nativeSetZoom(long pointer, float zoomLevel, double duration, Object listener) {
        Camera camera = camera(pointer);
        move(camera, camera.lon, camera.lat, zoomLevel, camera.orientation, camera.tilt, listener);
    }

    @Implementation
    protected void nativeSetCenter(long pointer, double longitude, double latitude, float zoomLevel, double duration,
                                   Object listener) {
        Camera camera = camera(pointer);
        move(camera, longitude, latitude, zoomLevel, camera.orientation, camera.tilt, listener);
    }

    @Implementation
    protected void nativeZoomIn(long pointer, double duration) {
        Camera camera = camera(pointer);
        move(camera, camera.lon, camera.lat, camera.zoom + 1, camera.orientation, camera.tilt, null);
    }

    @Implementation
    protected void nativeZoomOut(long pointer, double duration) {
        Camera camera = camera(pointer);
        move(camera, camera.lon, camera.lat, Math.max(0, camera.zoom - 1), camera.orientation, camera.tilt, null);
    }

    @Implementation
    protected float nativeZoomContainingBounds(long pointer, double minX, double minY, double maxX, double maxY) {
        Camera camera = camera(pointer);
        return fit(camera, minX, minY, maxX, maxY, width(camera) - camera.padding[0] - camera.padding[2],
                height(camera) - camera.padding[1] - camera.padding[3]);
    }

    @Implementation
    protected void nativeZoomToBounds(long pointer, double minX, double minY, double maxX, double maxY, int mode,
                                      double duration, Object listener) {
        Camera camera = camera(pointer);
        moveToBounds(camera, minX, minY, maxX, maxY, camera.padding[0], camera.padding[1],
                width(camera) - camera.padding[2], height(camera) - camera.padding[3], listener);
    }

    /** The anchor is not used: the bounds are fitted into the padded view. */
    @Implementation
    protected void nativeZoomToBoundsInBounds(long pointer, double minX, double minY, double maxX, double maxY,
                                              int mode, int anchorX, int anchorY, double duration, Object listener) {
        nativeZoomToBounds(pointer, minX, minY, maxX, maxY, mode, duration, listener);
    }

    @Implementation
    protected void nativeZoomToBoundsToScreenBounds(long pointer, double minX, double minY, double maxX, double maxY,
                                                    int left, int top, int right, int bottom, double duration,
                                                    Object listener) {
        moveToBounds(camera(pointer), minX, minY, maxX, maxY, left, top, right, bottom, listener);
    }

    /**
     * Zooms in by `scale` levels about the point, which keeps its place on the screen.
     */
    @Implementation
    protected void nativeZoomTowardsPoint(long pointer, double longitude, double latitude, double scale,
                                          double duration, Object listener) {
        Camera camera = camera(pointer);
        float zoom = Math.max(camera.minZoom, Math.min(camera.maxZoom, (float) (camera.zoom + scale)));
        double world = scale(0);
        double factor = Math.pow(2, camera.zoom - zoom);
        double x = worldX(longitude, world) + (worldX(camera.lon, world) - worldX(longitude, world)) * factor;
        double y = worldY(latitude, world) + (worldY(camera.lat, world) - worldY(latitude, world)) * factor;
        move(camera, lon(x, world), lat(y, world), zoom, camera.orientation, camera.tilt, listener);
    }
}
