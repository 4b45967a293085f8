package com.ixlezo.citymapsengine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.citymapsengine.options.MapViewOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A MapView is used to handle all operations relative to the display of the map contents.
 * <p>
 * The MapView maintains a current position (or center point) that is set with a combination of a
 * longitude and latitude, along with a zoom level.
 * <p>
 * The MapView forwards the lifecycle calls onCreate, onResume(), onPause(), onDestroy(),
 * onSaveInstanceState() and onLowMemory() to its underlying window.
 */
public class MapView extends WindowAndroid {

  /**
   * Zoom value that keeps the current zoom level.
   */
  public final static float kMapViewCurrentZoom = -1.f;
  /**
   * The default animation duration for a MapView move, zoom, or change in orientation.
   */
  public final static int kDefaultAnimationDuration = 250;

  /**
   * Option to control the animation within the MapView.
   */
  public final static int MAP_OPTION_ANIMATION = 3;
  /**
   * Option to control the ability to pan the map after a pan gesture.
   */
  public final static int MAP_OPTION_KINETIC_PAN = 0;
  /**
   * Option to control the ability to zoom the map after a zoom gesture.
   */
  public final static int MAP_OPTION_KINETIC_ZOOM = 1;
  /**
   * Option to control the ability to rotate the map after a rotation gesture.
   */
  public final static int MAP_OPTION_KINETIC_ROTATE = 2;
  /**
   * Option to control map updates.
   */
  public final static int MAP_OPTION_UPDATE = 4;
  /**
   * Option to control the ability to rotate the map.
   */
  public final static int MAP_OPTION_ROTATION = 5;
  /**
   * Option to control the ability to pan the view using gestures.
   */
  public final static int MAP_OPTION_PAN_GESTURE = 6;
  /**
   * Option to control the ability to zoom the view using gestures.
   */
  public final static int MAP_OPTION_ZOOM_GESTURE = 7;
  /**
   * Option to control the ability to rotate with a gesture.
   */
  public final static int MAP_OPTION_ROTATE_GESTURE = 8;
  /**
   * Option to control the ability to tilt with a gesture.
   */
  public final static int MAP_OPTION_TILT_GESTURE = 9;

  /**
   * Maximum supported map option.
   */
  public final static int MAP_OPTION_MAX_VALUE = 10;

  /**
   * The option should be turned off.
   */
  public final static int MAP_OPTION_VALUE_OFF = 0;
  /**
   * The option should be turned on.
   */
  public final static int MAP_OPTION_VALUE_ON = 1;
  /**
   * The option should be set to the low setting.
   */
  public final static int MAP_OPTION_VALUE_LOW = 2;
  /**
   * The option should be set to the medium setting.
   */
  public final static int MAP_OPTION_VALUE_MEDIUM = 3;
  /**
   * The option should be set to high.
   */
  public final static int MAP_OPTION_VALUE_HIGH = 4;
  /**
   * The maximum possible value supported by the MapOptionValue.
   */
  public final static int MAP_OPTION_VALUE_MAX_VALUE = MAP_OPTION_VALUE_HIGH;

  /**
   * Disables automatic camera tracking.
   */
  public final static int MAP_TRACKING_MODE_NONE = 0;
  /**
   * Enables automatic tracking of location only.
   */
  public final static int MAP_TRACKING_MODE_POSITION = 1;
  /**
   * Enables automatic tracking of location and orientation.
   */
  public final static int MAP_TRACKING_MODE_POSITION_ORIENTATION = 2;

  /**
   * The maximum tilt the user can set on the camera.
   */
  public final static float MAX_TILT = 65.0f;

  /**
   * Map projection enumeration.
   */
  public final static int MAP_PROJECTION_MERCATOR = 0;
  public final static int MAP_PROJECTION_LONLAT = 1;

  /**
   * 2D camera mode.
   */
  public final static int MAP_CAMERA_MODE_2D = 0;
  /**
   * 3D camera mode.
   */
  public final static int MAP_CAMERA_MODE_3D = 1;

  /**
   * Name of the group used by addMarker, removeMarker and removeAllMarkers.
   */
  private final static String kDefaultMarkerGroup = "IxlezoDefaultMarkerGroup";

  /**
   * Plain holder handed to nativeCreateMap. applyOptions overwrites every field before use. The
   * defaults are zoom 3, zoom range 3 to 30, and projection 0 (Mercator).
   */
  protected static class MapDescription {
    public LonLat center = new LonLat(0, 0);
    public float zoom = 3.0f;
    public double rotation = 0.0;
    public double tilt = 0.0;
    public float minZoom = 3.0f;
    public float maxZoom = 30.0f;
    public Size mapSize = new Size(0, 0);
    public int projection = MAP_PROJECTION_MERCATOR;
  }

  /**
   * Internal class holding the native map pointer and the map state, kept in a static instance
   * so it survives across MapView instances.
   */
  protected class MapViewImpl {
    /**
     * Zero means the native map has not been created yet. Only onInit sets it. Every native call
     * here either checks it or throws MapViewNotReadyException.
     */
    protected long mMapPointer;
    protected HashMap<String, MarkerGroup> mMarkerGroups;
    protected HashMap<String, FeatureGroup> mFeatureGroups;
    protected HashMap<Integer, Integer> mMapOptions;
    protected Layer mBaseLayer;
    protected ArrayList<Layer> mLayers;
    protected ArrayList<MapRegion> mMapRegions;
    protected ArrayList<CanvasFeature> mFeatures;
    protected MapViewOptions mOptions;
    /**
     * Holds 100 x 100 until onInit replaces it with the size it receives. getSize returns that
     * placeholder before then.
     */
    protected Size mSize = new Size(100, 100);

    /**
     * The native map is released only if it was created. Layers are destroyed first, while the map
     * they belong to still exists.
     */
    @Override
    protected void finalize () {
      if (mMapPointer != 0) {
        for (Layer layer : mLayers) {
          layer.onDestroy();
        }
        Log.i("MapEngine", "Deleting Map");
        nativeRelease(mMapPointer);
      }
    }
  }
  /**
   * One MapViewImpl is shared by every MapView through this static field. All instances use the
   * same native map pointer and the same layer, region, feature and marker collections. A new
   * MapView only replaces the stored options.
   */
  protected static MapViewImpl sImpl = null;

  /**
   * Internal map listener instance, used to send events to the abstract MapViewListener callback
   * functions.
   */
  MapViewListener mMapListener = null;

  /**
   * The current instance of the MapViewIdle listener class.
   */
  MapViewIdleListener mMapViewIdleListener = null;

  /**
   * Internal mapping object from the marker group name to the actual MarkerGroup object.
   */
  private HashMap<String, MarkerGroup> mMarkerGroups;
  /**
   * Internal mapping object from the feature group name to the FeatureGroup object.
   */
  private HashMap<String, FeatureGroup> mFeatureGroups;
  /**
   * A collection of internal layers, used to track layer state.
   */
  private ArrayList<Layer> mLayers;
  /**
   * An internal collection of MapRegions, used to track MapRegion state.
   */
  private ArrayList<MapRegion> mMapRegions;
  /**
   * An internal collection of CanvasFeatures, used to track CanvasFeature state.
   */
  private ArrayList<CanvasFeature> mFeatures;

  /**
   * The current minimum zoom for this map.
   */
  private float mMinZoom = 3.0f;
  /**
   * The current maximum zoom for this map.
   */
  private float mMaxZoom = 30.0f;

  /**
   * A null options argument is replaced by a default MapViewOptions.
   */
  public MapView (Context context, MapViewOptions options) {
    super(context);
    if (options == null) {
      options = new MapViewOptions();
    }
    mMapListener = null;
    // Only the first MapView builds the shared collections. Later instances keep the existing
    // collections and native map, and take just the new options.
    if (sImpl == null) {
      sImpl = new MapViewImpl();
      sImpl.mFeatures = new ArrayList<CanvasFeature>();
      sImpl.mMarkerGroups = new HashMap<String, MarkerGroup>();
      sImpl.mFeatureGroups = new HashMap<String, FeatureGroup>();
      sImpl.mMapOptions = new HashMap<Integer, Integer>();
      sImpl.mOptions = options;
      sImpl.mBaseLayer = null;
      sImpl.mLayers = new ArrayList<Layer>();
      sImpl.mMapRegions = new ArrayList<MapRegion>();
    } else {
      sImpl.mOptions = options;
    }

    // These fields alias the shared collections rather than copying them. Changes made through any
    // MapView are seen by all of them and outlive this view.
    mMarkerGroups = sImpl.mMarkerGroups;
    mFeatureGroups = sImpl.mFeatureGroups;
    mLayers = sImpl.mLayers;
    mMapRegions = sImpl.mMapRegions;
    mFeatures = sImpl.mFeatures;

    // Marker groups created under an earlier MapView are rebound to this one. onDestroy sets their
    // map back to null.
    for (MarkerGroup group : mMarkerGroups.values()) {
      group.setMap(this);
    }

    // The starting size comes from the default display. onInit later stores the width and height
    // it is given.
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    onSizeChanged(size.x, size.y);
  }

  /**
   * Creates a native map, and returns the pointer as a long.
   * The pointer is later passed through to nativeInit() as an argument.
   *
   * @param options The map view options, setting up the initialization state.
   * @return The pointer to the created native map.
   */
  protected long createMap (MapViewOptions options) {
    // The returned pointer is passed to nativeInit in onInit, and the result becomes mMapPointer.
    MapDescription description = new MapDescription();
    applyOptions(options, description);
    return nativeCreateMap(description);
  }

  /**
   * Gets the options of the map.
   *
   * @return The MapViewOptions object.
   */
  protected MapViewOptions getOptions() {
    return sImpl.mOptions;
  }

  /**
   * The position, zoom limits and size come from the options and sImpl. The projection is always
   * Mercator whatever the options hold.
   */
  protected void applyOptions(MapViewOptions options, MapDescription description) {
    description.center = options.getPosition().center;
    description.zoom = options.getPosition().zoom;
    description.rotation = options.getPosition().orientation;
    description.tilt = options.getPosition().tilt;

    // Assigns the same Size reference held by sImpl.
    description.mapSize = sImpl.mSize;
    description.minZoom = options.getMinZoom();
    description.maxZoom = options.getMaxZoom();
    mMinZoom = description.minZoom;
    mMaxZoom = description.maxZoom;

    description.projection = MAP_PROJECTION_MERCATOR;
  }

  /**
   * Setup the Map to display the user location view to indicate their current point.
   * @param enabled If enabled, display the user's current location on the map view.
   */
  public void setLocationMarkerEnabled(boolean enabled) {
    nativeSetLocationMarkerEnabled(sImpl.mMapPointer, enabled);
  }

  /**
   * Sets the current base/main layer for the map, which is the main layer used to display the map.
   *
   * @param layer The new base layer for the map.
   */
  public void setBaseLayer (Layer layer) {
    // Setting the same layer again is a no-op. A null layer only clears the stored field; nothing
    // is sent to native.
    if (sImpl.mBaseLayer != layer) {
      sImpl.mBaseLayer = layer;
      // Before the native map exists the layer is only recorded. onInit sends it to native later.
      if (sImpl.mMapPointer != 0 && layer != null) {
        layer.setVisible(true);
        nativeSetBaseLayer(sImpl.mMapPointer, layer.mNativePtr);
      }
      // The base layer is also tracked in mLayers, so postUpdate and finalize reach it. The
      // contains check keeps it from being listed twice.
      synchronized (mLayers) {
        if (layer != null && !mLayers.contains(layer)) {
          mLayers.add(layer);
        }
      }
    }
  }

  /**
   * Gets the current base layer.
   *
   * @return The base layer for the map.
   */
  public Layer getBaseLayer () {
    return sImpl.mBaseLayer;
  }

  /**
   * Adds a layer to the map.
   *
   * @param layer The layer to add to the MapView.
   */
  public void addLayer (Layer layer) {
    // The lock matches postUpdate, which iterates mLayers under the same monitor. There is no
    // duplicate check, so adding a layer twice stores it twice.
    synchronized (mLayers) {
      mLayers.add(layer);
    }
    if (sImpl.mMapPointer != 0) {
      nativeAddLayer(sImpl.mMapPointer, layer.mNativePtr);
    }
  }

  /**
   * Removes a layer from the map.
   *
   * @param layer The layer to remove.
   */
  public void removeLayer (Layer layer) {
    synchronized (mLayers) {
      mLayers.remove(layer);
    }
    // Clearing the base reference keeps onInit from setting a removed layer as base again.
    if (layer == sImpl.mBaseLayer) {
      sImpl.mBaseLayer = null;
    }
    if (sImpl.mMapPointer != 0) {
      nativeRemoveLayer(sImpl.mMapPointer, layer.mNativePtr);
    }
  }

  /**
   * Adds a CanvasFeature to the map to be drawn onto the map.
   *
   * @param feature The CanvasFeature to add to the map.
   */
  public void addFeature (CanvasFeature feature) {
    // Canvas features need a live native map. Unlike layers and regions, they are not recorded for
    // later replay.
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    mFeatures.add(feature);
    nativeAddCanvasFeature(sImpl.mMapPointer, feature.mNativePtr);
  }

  /**
   * Removes a CanvasFeature from the map.
   *
   * @param feature The CanvasFeature to remove from the map.
   */
  public void removeFeature (CanvasFeature feature) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    mFeatures.remove(feature);
    nativeRemoveCanvasFeature(sImpl.mMapPointer, feature.mNativePtr);
  }

  /**
   * Removes all the CanvasFeatures currently active on the map.
   */
  public void removeAllFeatures () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    mFeatures.clear();
    nativeRemoveAllCanvasFeatures(sImpl.mMapPointer);
  }

  /**
   * Gets a FeatureGroup by name, defining a group of CanvasFeatures.
   *
   * @param name The name of the FeatureGroup.
   * @return The FeatureGroup instance.
   */
  public FeatureGroup getFeatureGroup (String name) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    FeatureGroup featureGroup;
    // Feature groups are cached by name, so the native group is fetched once per name and reused.
    if (mFeatureGroups.containsKey(name)) {
      featureGroup = mFeatureGroups.get(name);
    } else {
      long ptr = nativeGetCanvasFeatureGroup(sImpl.mMapPointer, name);
      featureGroup = new FeatureGroup(ptr, name);
      mFeatureGroups.put(name, featureGroup);
    }
    return featureGroup;
  }

  /**
   * Adds a region to the map, which receives callbacks when the user enters/exits the region.
   *
   * @param region The region to add.
   */
  public void addRegion (MapRegion region) {
    // The region is recorded even without a native map. onInit sends all recorded regions once the
    // map is created.
    mMapRegions.add(region);
    if (sImpl.mMapPointer != 0) {
      LonLat center = region.getCenter();
      nativeAddRegion(sImpl.mMapPointer, center.longitude, center.latitude, region.getRadius());
    }
  }

  /**
   * Removes a region from the map. The first matching region is removed.
   *
   * @param region The region to remove.
   */
  public void removeRegion (MapRegion region) {
    // The native side removes regions by index, so mMapRegions must keep the same order in which
    // regions were sent natively. This holds because addRegion appends and onInit replays the list
    // in order. If equal regions repeat, only the first is removed, here and natively.
    int i = mMapRegions.indexOf(region);
    if (i >= 0) {
      mMapRegions.remove(i);
      if (sImpl.mMapPointer != 0) {
        nativeRemoveRegion(sImpl.mMapPointer, i);
      }
    }
  }

  /**
   * Removes all regions from the map.
   */
  public void removeAllRegions () {
    mMapRegions.clear();
    if (sImpl.mMapPointer != 0) {
      nativeRemoveAllRegions(sImpl.mMapPointer);
    }
  }

  /**
   * Gets an region from the map by index.
   *
   * @param index The index of the region.
   * @return The MapRegion currently at this index, or null if the index is out of range.
   */
  public MapRegion getRegion (int index) {
    // An out-of-range index returns null instead of throwing.
    if (index >= 0 && index < mMapRegions.size()) {
      return mMapRegions.get(index);
    }
    return null;
  }

  /**
   * Gets all the regions currently active on the map, returned as a copy.
   *
   * @return The list of all regions on the map. This collection is a copy, and if you need to set
   * state on the MapRegion object, use the getRegion method and get the exact object.
   */
  public ArrayList<MapRegion> getRegions () {
    // Only the list is new; its elements are the same MapRegion objects. Adding or removing
    // entries on the returned list does not change the map.
    ArrayList<MapRegion> regions = new ArrayList<MapRegion>(mMapRegions.size());
    regions.addAll(mMapRegions);
    return regions;
  }

  /**
   * Returns true if the map is currently animating.
   *
   * @return The value of if the map is animating.
   */
  public boolean isAnimating () {
    if (sImpl.mMapPointer != 0) {
      return nativeIsAnimating(sImpl.mMapPointer);
    }
    return false;
  }

  /**
   * Sets a map option for this MapView.
   *
   * @param option The option to set.
   * @param value The value to set (on, off, or one of the values in between)
   */
  public void setMapOption (int option, int value) {
    // Options 0 through MAP_OPTION_MAX_VALUE inclusive are accepted, and values 0 through
    // MAP_OPTION_VALUE_HIGH. Anything outside these ranges throws before anything is stored.
    if (option < 0 || option > MAP_OPTION_MAX_VALUE) {
      throw new IllegalArgumentException("Map Option is not a valid value");
    }
    if (value < 0 || value > MAP_OPTION_VALUE_MAX_VALUE) {
      throw new IllegalArgumentException("Map Option Value is not a valid value");
    }
    // The option is stored before the native check. This lets onInit replay it if the map does not
    // exist yet, and keeps it for later MapView instances.
    sImpl.mMapOptions.put(option, value);
    if (sImpl.mMapPointer != 0) {
      nativeSetMapOption(sImpl.mMapPointer, option, value);
    }
  }

  /**
   * Gets a map option for this MapView.
   *
   * @param option The option to get.
   * @return The value of the option - on, off, or one of the values in between; 0 if never set.
   */
  public int getMapOption (int option) {
    // An option that was never set reports 0, the same number as MAP_OPTION_VALUE_OFF.
    if (sImpl.mMapOptions.containsKey(option)) {
      return sImpl.mMapOptions.get(option);
    }
    return 0;
  }

  /**
   * Zooms the map to a given zoom level.
   *
   * @param zoom the new zoom level.
   */
  public void zoomTo (float zoom) {
    // Routes through setCenterAnimated with the current center. It throws if the map is not ready,
    // because getCenter does.
    setCenterAnimated(getCenter(), zoom, 0, null);
  }

  /**
   * Zooms the map to a given zoom level.
   *
   * @param zoom The new zoom level to set.
   * @param duration The length in milliseconds to apply the zoom in the animation over.
   */
  public void zoomTo (float zoom, long duration) {
    setCenterAnimated(getCenter(), zoom, duration, null);
  }

  /**
   * Zooms the map to a given zoom level.
   *
   * @param zoom The new zoom level to set.
   * @param duration The length in milliseconds to apply the zoom in the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void zoomTo (float zoom, long duration, MapViewAnimationListener listener) {
    setCenterAnimated(getCenter(), zoom, duration, listener);
  }

  /**
   * Sets the center of the map.
   *
   * @param center The new center point of the camera.
   */
  public void setCenter (LonLat center) {
    // kMapViewCurrentZoom (-1) tells native to keep the current zoom.
    setCenterAnimated(center, kMapViewCurrentZoom, 0, null);
  }

  /**
   * Sets the center of the map.
   *
   * @param center The new center point of the camera.
   * @param duration The length of the animation to apply when moving the camera to the position.
   */
  public void setCenterAnimated (LonLat center, long duration) {
    setCenterAnimated(center, kMapViewCurrentZoom, duration, null);
  }

  /**
   * Sets the map viewport to a new center and zoom level.
   *
   * @param center The new center point for the map.
   * @param zoom The new zoom level for the map.
   */
  public void setCenter (LonLat center, float zoom) {
    setCenterAnimated(center, zoom, 0, null);
  }

  /**
   * Sets the map viewport to a new center, keeping the current zoom level.
   *
   * @param center The new center point for the map.
   * @param duration The length in milliseconds to apply the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void setCenterAnimated (LonLat center, long duration, MapViewAnimationListener listener) {
    setCenterAnimated(center, kMapViewCurrentZoom, duration, listener);
  }

  /**
   * Sets the map viewport to a new center and zoom level.
   *
   * @param center The new center point for the map.
   * @param zoom The new zoom level for the map.
   * @param duration The length in milliseconds to apply the animation over.
   */
  public void setCenterAnimated (LonLat center, float zoom, long duration) {
    setCenterAnimated(center, zoom, duration, null);
  }

  /**
   * Sets the map viewport to a new center and zoom level.
   *
   * @param center The new center point for the map.
   * @param zoom The new zoom level for the map.
   * @param duration The length in milliseconds to apply the animation over.
   * @param listener The animation listener, called on the main thread at the end of the animation.
   */
  public void setCenterAnimated (LonLat center, float zoom, long duration, final MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // The native side gets a wrapper even when listener is null. The wrapper reposts the end
    // callback to the main looper and checks for null there. Only this method wraps its listener;
    // the other animation methods pass theirs to native unchanged.
    nativeSetCenter(sImpl.mMapPointer, center.longitude, center.latitude, zoom, duration, new MapViewAnimationListener() {
      @Override
      public void onAnimationEnd (final boolean completed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onAnimationEnd(completed);
            }
          }
        });
      }
    });
  }

  /**
   * Sets the zoom for the map.
   *
   * @param zoom The zoom level to set in the MapView.
   */
  public void setZoom (float zoom) {
    setZoom(zoom, 0, null);
  }

  /**
   * Sets the zoom for the map.
   *
   * @param zoom The zoom level to set in the MapView.
   * @param duration The length of time to apply the animation over.
   */
  public void setZoom (float zoom, long duration) {
    setZoom(zoom, duration, null);
  }

  /**
   * Sets the zoom for the map.
   *
   * @param zoom The zoom level to set in the MapView.
   * @param duration The length of time to apply the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void setZoom (float zoom, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeSetZoom(sImpl.mMapPointer, zoom, duration, listener);
  }

  /**
   * Moves the map a given number of pixels from the current pixel.
   *
   * @param delta The pixel delta from the current map position. To find the current pixel of the
   * map use the project function.
   */
  public void moveByPixels(PointF delta) {
    moveByPixels(delta.x, delta.y);
  }

  /**
   * Moves the map by a pixel delta.
   *
   * @param dx The map pixel change in the x coordinate.
   * @param dy The map pixel change in the y coordinate.
   */
  public void moveByPixels (double dx, double dy) {
    moveByPixels(dx, dy, 0, null);
  }

  /**
   * Moves the map by a pixel delta.
   *
   * @param dx The map pixel change in the x coordinate.
   * @param dy The map pixel change in the y coordinate.
   * @param duration The length of time to apply the animation over.
   */
  public void moveByPixels (double dx, double dy, long duration) {
    moveByPixels(dx, dy, duration, null);
  }

  /**
   * Moves the map by a pixel delta.
   *
   * @param dx The map pixel change in the x coordinate.
   * @param dy The map pixel change in the y coordinate.
   * @param duration The length of time to apply the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void moveByPixels (double dx, double dy, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeMoveByPixels(sImpl.mMapPointer, dx, dy, duration, listener);
  }

  /**
   * Moves the map based upon a change from one pixel location to another pixel location.
   *
   * @param p1x The starting pixel point x component.
   * @param p1y The starting pixel point y component.
   * @param p2x The ending pixel point x component.
   * @param p2y The ending pixel point y component.
   */
  public void movePixelToPixel (double p1x, double p1y, double p2x, double p2y) {
    movePixelToPixel(p1x, p1y, p2x, p2y, 0, null);
  }

  /**
   * Moves the map based upon a change from one pixel location to another pixel location.
   *
   * @param p1x The starting pixel point x component.
   * @param p1y The starting pixel point y component.
   * @param p2x The ending pixel point x component.
   * @param p2y The ending pixel point y component.
   * @param duration The length of time to apply the animation over.
   */
  public void movePixelToPixel (double p1x, double p1y, double p2x, double p2y, long duration) {
    movePixelToPixel(p1x, p1y, p2x, p2y, duration, null);
  }

  /**
   * Moves the map based upon a change from one pixel location to another pixel location.
   *
   * @param p1x The starting pixel point x component.
   * @param p1y The starting pixel point y component.
   * @param p2x The ending pixel point x component.
   * @param p2y The ending pixel point y component.
   * @param duration The length of time to apply the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void movePixelToPixel (double p1x, double p1y, double p2x, double p2y, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeMovePixelToPixel(sImpl.mMapPointer, p1x, p1y, p2x, p2y, duration, listener);
  }

  /**
   * Moves the map to a new screen position displayed on the map.
   *
   * @param position The new location on the screen to "move" to, causing the pixel to be moved
   * to this location.
   */
  public void moveToScreenPosition (PointF position) {
    moveToScreenPosition(position, 0, null);
  }

  /**
   * Moves the map to a new screen position displayed on the map.
   *
   * @param position The new location on the screen to "move" to, causing the pixel to be moved
   * to this location.
   * @param duration The length of time to apply the animation over.
   */
  public void moveToScreenPosition (PointF position, long duration) {
    moveToScreenPosition(position, duration, null);
  }

  /**
   * Moves the map to a new screen position displayed on the map.
   *
   * @param position The new location on the screen to "move" to, causing the pixel to be moved
   * to this location.
   * @param duration The length of time to apply the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void moveToScreenPosition (PointF position, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeMoveToScreenPosition(sImpl.mMapPointer, position.x, position.y, duration, listener);
  }

  /**
   * Controls the camera through a MapPosition object.
   *
   * @param position The new MapPosition to transition into.
   */
  public void setMapPosition (MapPosition position) {
    setMapPosition(position, 0, null);
  }

  /**
   * Controls the camera through a MapPosition object.
   *
   * @param position The new MapPosition to transition into.
   * @param duration The length of time to apply the animation over.
   */
  public void setMapPosition (MapPosition position, long duration) {
    setMapPosition(position, duration, null);
  }

  /**
   * Controls the camera through a MapPosition object.
   *
   * @param position The new MapPosition to transition into.
   * @param duration The length of time to apply the animation over.
   * @param listener The animation listener, to process the end of the frame update.
   */
  public void setMapPosition (MapPosition position, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // Orientation and tilt are sent together with the center and zoom in one native call.
    nativeSetMapPosition(sImpl.mMapPointer, position.center.longitude, position.center.latitude, position.zoom, position.orientation, position.tilt, duration, listener);
  }

  /**
   * Stops any active map animations.
   */
  public void stopAnimations () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeStopAnimations(sImpl.mMapPointer);
  }

  /**
   * Projects a point coordinate to a point on the map.
   *
   * @param location The longitude / latitude to project into pixel coordinates.
   * @return The pixel coordinates.
   */
  public PointF project (LonLat location) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeProject(sImpl.mMapPointer, location.longitude, location.latitude);
  }

  /**
   * Converts a point on the map to a longitude / latitude coordinate.
   *
   * @param screenPoint The pixel coordinates to convert.
   * @return The converted longitude, latitude.
   */
  public LonLat unproject (PointF screenPoint) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeUnproject(sImpl.mMapPointer, screenPoint.x, screenPoint.y);
  }

  /**
   * Sets the min zoom of the map.
   *
   * @param minZoom The zoomlevel to set the limit at.
   */
  public void setMinZoom (float minZoom) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeSetMinZoom(sImpl.mMapPointer, minZoom);
    mMinZoom = minZoom;
  }

  /**
   * Sets the max zoom of the map.
   *
   * @param maxZoom The zoomlevel to set the limit at.
   */
  public void setMaxZoom (float maxZoom) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeSetMaxZoom(sImpl.mMapPointer, maxZoom);
    mMaxZoom = maxZoom;
  }

  /**
   * The min zoom level supported by the map.
   *
   * @return The minimum zoom supported by the map.
   */
  public float getMinZoom () {
    return mMinZoom;
  }

  /**
   * The max zoom level supported by the map.
   *
   * @return The maximum zoom supported by the map.
   */
  public float getMaxZoom () {
    return mMaxZoom;
  }

  /**
   * Resets the map orientation to north.
   */
  public void resetOrientation () {
    setOrientation(0.0f);
  }

  /**
   * Resets the map orientation to north.
   *
   * @param duration The length of the animation to apply.
   */
  public void resetOrientation (long duration) {
    setOrientation(0.0, duration);
  }

  /**
   * Resets the map orientation to north.
   *
   * @param duration The length of the animation to apply.
   * @param listener The listener to call once the animation has completed.
   */
  public void resetOrientation (long duration, MapViewAnimationListener listener) {
    setOrientation(0.0, duration, listener);
  }

  /**
   * Zooms the map to a new zoom level by adjusting the current zoom level by "delta".
   *
   * @param zoomLevel The change in zoom level to apply to the current zoom.
   */
  public void zoomBy (float zoomLevel) {
    zoomBy(zoomLevel, 0, null);
  }

  /**
   * Zooms the map to a new zoom level by adjusting the current zoom level by "delta".
   *
   * @param zoomLevel The change in zoom level to apply to the current zoom.
   * @param duration The length in milliseconds to apply the zoom in the animation over.
   */
  public void zoomBy (float zoomLevel, long duration) {
    zoomBy(zoomLevel, duration, null);
  }

  /**
   * Zooms the map to a new zoom level by adjusting the current zoom level by "delta".
   *
   * @param zoomLevel The change in zoom level to apply to the current zoom.
   * @param duration The length in milliseconds to apply the zoom in the animation over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomBy (float zoomLevel, long duration, MapViewAnimationListener listener) {
    // Relative zoom from the value read now. For example, a current zoom of 12.5 with zoomLevel 1
    // becomes zoomTo(13.5).
    zoomTo(getZoom() + zoomLevel, duration, listener);
  }

  /**
   * Zooms the map towards the specified point.
   *
   * @param point The the point of zoom, in longitude/latitude coordinates.
   * @param duration The length of time to animate the zoom over.
   */
  public void zoomTowardsPoint (LonLat point, long duration) {
    // Uses an amount of 1.0 and no listener.
    zoomTowardsPoint(point, duration, 1.0, null);
  }

  /**
   * Zooms the map towards the specified point.
   *
   * @param point The point on the map to zoom towards
   * @param duration The length of time to animate the zoom over.
   * @param amount The amount to zoom by.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomTowardsPoint (LonLat point, long duration, double amount, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeZoomTowardsPoint(sImpl.mMapPointer, point.longitude, point.latitude, amount, duration, listener);
  }

  /**
   * Zooms into the map center.
   *
   * @param duration The length of time to animate the zoom in over.
   */
  public void zoomIn (long duration) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeZoomIn(sImpl.mMapPointer, duration);
  }

  /**
   * Zooms into the map center by one zoom level.
   *
   * @param duration The length of time to animate the zoom in over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomIn (long duration, MapViewAnimationListener listener) {
    // This overload goes through zoomBy(+1) and setCenterAnimated, not nativeZoomIn. For example,
    // a zoom of 10 gives a target of 11 at the current center.
    zoomBy(1, duration, listener);
  }

  /**
   * Zooms out of the map center.
   *
   * @param duration The length of time to animate the zoom out over.
   */
  public void zoomOut (long duration) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeZoomOut(sImpl.mMapPointer, duration);
  }

  /**
   * Zooms out of the map center by one zoom level.
   *
   * @param duration The length of time to animate the zoom out over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomOut (long duration, MapViewAnimationListener listener) {
    // This overload goes through zoomBy(-1), not nativeZoomOut.
    zoomBy(-1, duration, listener);
  }

  /**
   * Moves the map to show a bounding box describing a four sided, axis-aligned area.
   *
   * @param extents The bounds based on the lat/lon of all four sides.
   */
  public void zoomToBounds (LonLatBounds extents) {
    zoomToBounds(extents, 0);
  }

  /**
   * Moves the map to show a bounding box describing a four sided, axis-aligned area.
   *
   * @param extents The bounds based on the lat/lon of all four sides.
   * @param duration The length of time to apply the animation over.
   */
  public void zoomToBounds (LonLatBounds extents, long duration) {
    // Mode 0 is the default ZoomToMode for the overloads that take none.
    zoomToBounds(extents, 0, duration, null);
  }

  /**
   * Moves the map to show a bounding box describing a four sided, axis-aligned area.
   *
   * @param extents The bounds based on the lat/lon of all four sides.
   * @param mode The ZoomToMode to use when zooming to the bounds.
   * @param duration The length of time to apply the animation over.
   */
  public void zoomToBounds (LonLatBounds extents, int mode, long duration) {
    zoomToBounds(extents, mode, duration, null);
  }

  /**
   * Moves the map to show a bounding box describing a four sided, axis-aligned area.
   *
   * @param extents The bounds based on the lat/lon of all four sides.
   * @param duration The length of time to apply the animation over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomToBounds (LonLatBounds extents, long duration, MapViewAnimationListener listener) {
    zoomToBounds(extents, 0, duration, listener);
  }

  /**
   * Moves the map to show a bounding box describing a four sided, axis-aligned area.
   *
   * @param extents The bounds based on the lat/lon of all four sides.
   * @param mode The ZoomToMode to use when zooming to the bounds.
   * @param duration The length of time to apply the animation over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomToBounds (LonLatBounds extents, int mode, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // The min corner is sent as minX/minY and the max corner as maxX/maxY, longitude before
    // latitude.
    nativeZoomToBounds(sImpl.mMapPointer, extents.min.longitude, extents.min.latitude,
        extents.max.longitude, extents.max.latitude, mode, duration, listener);
  }

  /**
   * Moves the map to show a particular LonLatBounds, anchored to a side of the view.
   *
   * @param extents The extents to show.
   * @param mode The ZoomToMode to use when zooming to the bounds.
   * @param xAnchor The x position of the anchor.
   * @param yAnchor The y position of the anchor.
   * @param duration The length of time to apply the animation over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomToBounds (LonLatBounds extents, int mode, int xAnchor, int yAnchor, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeZoomToBoundsInBounds(sImpl.mMapPointer, extents.min.longitude, extents.min.latitude,
        extents.max.longitude, extents.max.latitude, mode, xAnchor, yAnchor, duration, listener);
  }

  /**
   * Moves the map so the passed in lat/lon extents fit into the given screen bounds.
   *
   * @param extents The extents to show.
   * @param screenBounds The screen bounds to fit the extents into.
   * @param duration The length of time to apply the animation over.
   * @param listener The listener to call once the animation has completed.
   */
  public void zoomToBounds (LonLatBounds extents, Rect screenBounds, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // Screen bounds go in left, top, right, bottom order, in pixels.
    nativeZoomToBoundsToScreenBounds(sImpl.mMapPointer, extents.min.longitude, extents.min.latitude,
        extents.max.longitude, extents.max.latitude,
        screenBounds.left, screenBounds.top, screenBounds.right, screenBounds.bottom, duration, listener);
  }

  /**
   * Computes the zoom level at which the passed in lat/lon extents fit into the view.
   *
   * @param extents The extents to use when computing the zoom level.
   * @return The zoom level containing the extents.
   */
  public float getZoomContainingBounds (LonLatBounds extents) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeZoomContainingBounds(sImpl.mMapPointer, extents.min.longitude, extents.min.latitude, extents.max.longitude, extents.max.latitude);
  }

  /**
   * Moves the map to show a bounding box describing a four sided, axis-aligned area.
   *
   * This is the same call and function as zoomToBounds().
   *
   * @param extents The bounds based on the lat/lon of all four sides.
   * @see #zoomToBounds(LonLatBounds)
   */
  public void setExtents (LonLatBounds extents) {
    zoomToBounds(extents);
  }

  /**
   * Gets the readonly center of the map.
   *
   * @return The lon, lat center coordinate of the map.
   */
  public LonLat getCenter () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetCenter(sImpl.mMapPointer);
  }

  /**
   * Gets the readonly zoom level of the map.
   *
   * @return The current zoom level of the visible map.
   */
  public float getZoom () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetZoom(sImpl.mMapPointer);
  }

  /**
   * Gets the current resolution of the map.
   *
   * @return The current resolution of the MapView.
   */
  public double getResolution() {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetResolution(sImpl.mMapPointer);
  }

  /**
   * Returns the current orientation of the map.
   *
   * @return The current map orientation as a double.
   */
  public double getOrientation () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetOrientation(sImpl.mMapPointer);
  }

  /**
   * Returns the visible bounds from native. It throws before the map is ready.
   */
  public LonLatBounds getExtents () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetExtents(sImpl.mMapPointer);
  }

  /**
   * Gets the current size of the map, set in the Init step.
   *
   * @return The current size of the map, in pixels.
   */
  public Size getSize () {
    return sImpl.mSize;
  }

  /**
   * Sets the orientation of the map.
   *
   * @param heading The new heading for the map.
   */
  public void setOrientation (double heading) {
    setOrientation(heading, 0, null);
  }

  /**
   * Sets the orientation of the map.
   *
   * @param heading The new heading for the map.
   * @param duration The duration to animate this orientation change.
   */
  public void setOrientation (double heading, long duration) {
    setOrientation(heading, duration, null);
  }

  /**
   * Sets the orientation of the map.
   *
   * @param heading The new heading for the map.
   * @param duration The duration to animate this orientation change.
   * @param listener The listener to call once the animation has completed.
   */
  public void setOrientation (double heading, long duration, MapViewAnimationListener listener) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeSetOrientation(sImpl.mMapPointer, heading, duration, listener);
  }

  /**
   * Sets the new tilt level for the camera.
   *
   * @param tilt The new tilt level.
   */
  public void setTilt (double tilt) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeSetTilt(sImpl.mMapPointer, tilt);
  }

  /**
   * Gets the current tilt state of the map.
   *
   * @return The tilt level.
   */
  public double getTilt () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetTilt(sImpl.mMapPointer);
  }

  /**
   * Gets the user location in the map.
   *
   * @return The UserLocation instance describing the user's current position.
   */
  public UserLocation getUserLocation () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetUserLocation(sImpl.mMapPointer);
  }

  /**
   * Animates the map to the user's current location.
   */
  public void goToGPSLocation() {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // It throws if the map is not ready, both here and inside getUserLocation.
    setCenterAnimated(getUserLocation().position, kDefaultAnimationDuration);
  }

  /**
   * Finds or creates a marker group by name.
   *
   * @param name The name of the marker group to find.
   * @return The existing MarkerGroup, or a newly created one.
   */
  public MarkerGroup getMarkerGroup (String name) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // This lock matches postUpdate, which iterates the marker groups under the same monitor.
    synchronized (mMarkerGroups) {
      MarkerGroup group = mMarkerGroups.get(name);
      if (group != null) {
        return group;
      }
    }

    // The native group is fetched outside the lock. Only the insertion into the map is guarded.
    long ptr = nativeGetMarkerGroup(sImpl.mMapPointer, name);
    MarkerGroup group = new MarkerGroup(ptr, name, this);
    synchronized (mMarkerGroups) {
      mMarkerGroups.put(name, group);
    }
    return group;
  }

  /**
   * Adds a marker to the map into a MarkerGroup with kDefaultMarkerGroup.
   *
   * @param marker The new Marker to add.
   */
  public void addMarker (Marker marker) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    // Markers added without a group go to kDefaultMarkerGroup, which is created on first use.
    getMarkerGroup(kDefaultMarkerGroup).addMarker(marker);
  }

  /**
   * Removes a marker from the map.
   *
   * @param marker The Marker to remove.
   */
  public void removeMarker (Marker marker) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    getMarkerGroup(kDefaultMarkerGroup).removeMarker(marker);
  }

  /**
   * Removes all markers of the default marker group.
   */
  public void removeAllMarkers () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    getMarkerGroup(kDefaultMarkerGroup).removeAllMarkers();
  }

  /**
   * Sets the map listener, which receives map events, touch events, user location changes and
   * region enter/exit events.
   *
   * @param listener The listener on the map.
   */
  public void setMapViewListener (MapViewListener listener) {
    mMapListener = listener;
  }

  /**
   * Sets the Tracking mode of the map, defining the map's behaviour when reacting to UserLocation
   * changes.
   *
   * @param mode The tracking mode for the map.
   */
  public void setTrackingMode (int mode) {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    nativeSetTrackingMode(sImpl.mMapPointer, mode);
  }

  /**
   * Gets the Tracking mode of the map, defining the map's behaviour when reacting to UserLocation
   * changes.
   *
   * @return The tracking mode for the map.
   */
  public int getTrackingMode () {
    if (sImpl.mMapPointer == 0) {
      throw new MapViewNotReadyException();
    }
    return nativeGetTrackingMode(sImpl.mMapPointer);
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume () {
    // Asks the native map to redraw before the superclass resumes. This is skipped if no map
    // exists yet.
    if (sImpl.mMapPointer != 0) {
      nativeInvalidate(sImpl.mMapPointer);
    }
    super.onResume();
  }

  @Override
  public void onPause () {
    super.onPause();
  }

  @Override
  public void onDestroy () {
    // Marker groups are shared and outlive this view, so they are detached from it here. The
    // listeners are cleared so that event runnables already queued find null and skip the
    // callback.
    for (MarkerGroup group : mMarkerGroups.values()) {
      group.setMap(null);
    }
    mMapListener = null;
    mMapViewIdleListener = null;
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState (Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory () {
    super.onLowMemory();
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    if (sImpl.mMapPointer != 0) {
      nativeSetPadding(sImpl.mMapPointer, left, top, right, bottom);
    }
  }

  @Override
  protected void onInit (int width, int height) {
    // Stored before createMap, because applyOptions copies this Size into MapDescription.mapSize.
    sImpl.mSize = new Size(width, height);

    // First init creates the native map, then replays state recorded while the pointer was 0: the
    // base layer, the other layers, the regions in list order, and the stored options. Features,
    // feature groups and marker groups are not replayed, because their methods refuse to run
    // before this point.
    if (sImpl.mMapPointer == 0) {
      long mapInstance = createMap(sImpl.mOptions);
      sImpl.mMapPointer = nativeInit(mapInstance);
      if (sImpl.mBaseLayer != null) {
        nativeSetBaseLayer(sImpl.mMapPointer, sImpl.mBaseLayer.mNativePtr);
      }
      for (Layer layer : mLayers) {
        // The base layer is also kept in mLayers, so it is skipped here to avoid adding it
        // natively a second time.
        if (layer != sImpl.mBaseLayer) {
          nativeAddLayer(sImpl.mMapPointer, layer.mNativePtr);
        }
      }
      for (MapRegion region : mMapRegions) {
        LonLat center = region.getCenter();
        nativeAddRegion(sImpl.mMapPointer, center.longitude, center.latitude, region.getRadius());
      }
      for (Map.Entry<Integer, Integer> entry : sImpl.mMapOptions.entrySet()) {
        nativeSetMapOption(sImpl.mMapPointer, entry.getKey(), entry.getValue());
      }
    } else {
      // A later init keeps the existing native map. It jumps without animation to the position in
      // the current options, which a newer MapView may have replaced.
      MapPosition pos = sImpl.mOptions.getPosition();
      nativeResetToPosition(sImpl.mMapPointer, pos.center.longitude, pos.center.latitude, pos.zoom, pos.orientation, pos.tilt);
    }

    // Runs on both branches, so a native map listener is created on every init.
    nativeCreateMapListener(sImpl.mMapPointer);
  }

  @Override
  protected void postUpdate () {
    // The superclass update runs first, then the layers, then the marker groups. Each collection
    // is iterated under the lock used when it is changed.
    super.postUpdate();

    synchronized (mLayers) {
      for (Layer layer : mLayers) {
        layer.postUpdate();
      }
    }

    synchronized (mMarkerGroups) {
      for (MarkerGroup group : mMarkerGroups.values()) {
        group.postUpdate();
      }
    }
  }

  @Override
  protected void onEnable (long backends) {
    // Ignored until the native map exists.
    if (sImpl.mMapPointer != 0) {
      nativeEnable(sImpl.mMapPointer, backends);
    }
  }

  @Override
  protected void onDisable () {
    // Ignored until the native map exists.
    if (sImpl.mMapPointer != 0) {
      nativeDisable(sImpl.mMapPointer);
    }
  }

  /**
   * Sent from the native layer when the view goes idle; notifies the idle listener once and
   * clears it.
   */
  protected void onIdle() {
    // One-shot: after firing once on the UI thread the listener is cleared, so it must be set
    // again for the next idle.
    if (mMapViewIdleListener != null) {
      Util.postToUIThread(new Runnable() {
        @Override
        public void run () {
          MapViewIdleListener listener = mMapViewIdleListener;
          if (listener != null) {
            listener.onMapViewIdle(MapView.this);
            mMapViewIdleListener = null;
          }
        }
      });
    }
  }

  /**
   * Sent from the native layer.
   */
  @SuppressWarnings("unused")
  private void onMapEvent (final int type) {
    // The position is read when the runnable runs on the UI thread, not when native raised the
    // event. It can therefore differ from the state at the moment of the event.
    Util.postToUIThread(new Runnable() {
      @Override
      public void run () {
        if (mMapListener != null) {
          MapEvent e = new MapEvent(MapView.this);
          // MapPosition takes center, zoom, orientation, tilt in that order.
          e.setPosition(new MapPosition(getCenter(), getZoom(), getOrientation(), getTilt()));
          e.setType(type);
          mMapListener.onMapEvent(e);
        }
      }
    });
  }

  /**
   * Sent from the native layer.
   */
  @SuppressWarnings("unused")
  private void onMapTouchEvent (final int type, final LonLat position) {
    // The listener is checked on the UI thread at run time, so one cleared in onDestroy is not
    // called.
    Util.postToUIThread(new Runnable() {
      @Override
      public void run () {
        if (mMapListener != null) {
          MapTouchEvent e = new MapTouchEvent(MapView.this);
          e.setTouchPoint(position);
          e.setType(type);
          mMapListener.onTouchEvent(e);
        }
      }
    });
  }

  /**
   * Sent from the native layer.
   */
  @SuppressWarnings("unused")
  protected void onUserLocationChange (final UserLocation location) {
    Util.postToUIThread(new Runnable() {
      @Override
      public void run () {
        if (mMapListener != null) {
          mMapListener.onUserLocationChange(location);
        }
      }
    });
  }

  @SuppressWarnings("unused")
  protected void onEnterRegion (final int region) {
    // The region arrives as an int, exactly as native sends it.
    Util.postToUIThread(new Runnable() {
      @Override
      public void run () {
        if (mMapListener != null) {
          mMapListener.onEnterRegion(region);
        }
      }
    });
  }

  @SuppressWarnings("unused")
  protected void onExitRegion (final int region) {
    Util.postToUIThread(new Runnable() {
      @Override
      public void run () {
        if (mMapListener != null) {
          mMapListener.onExitRegion(region);
        }
      }
    });
  }

  /**
   * Returns 0 until onInit has created the native map.
   */
  protected long getNativePointer () {
    return sImpl.mMapPointer;
  }

  /**
   * Durations are widened from long milliseconds to the double "duration" parameters. Listeners
   * travel as plain Object.
   */
  private native long nativeCreateMap(MapDescription description);
  private native void nativeSetMapOption (long mapPtr, int option, int value);
  private native void nativeEnable (long mapPtr, long backends);
  private native void nativeDisable (long mapPtr);
  private native boolean nativeIsAnimating (long mapPtr);
  /**
   * Called only from MapViewImpl.finalize.
   */
  private native void nativeRelease (long map);
  private native void nativeInvalidate (long map);
  private native void nativeSetPadding (long map, int left, int top, int right, int bottom);
  private native long nativeInit (long map);
  private native void nativeCreateMapListener (long map);
  private native void nativeSetBaseLayer (long pointer, long layerObject);
  private native void nativeAddLayer (long pointer, long layerObject);
  private native void nativeRemoveLayer (long pointer, long layerObject);
  private native void nativeAddCanvasFeature (long pointer, long canvasFeaturePtr);
  private native void nativeRemoveCanvasFeature (long pointer, long canvasFeaturePtr);
  private native void nativeRemoveAllCanvasFeatures (long pointer);
  private native long nativeGetCanvasFeatureGroup (long pointer, String groupName);
  private native void nativeAddRegion (long pointer, double longitude, double latitude, double radius);
  private native void nativeRemoveRegion (long pointer, int index);
  private native void nativeRemoveAllRegions (long pointer);
  private native void nativeSetTrackingMode (long pointer, int trackingMode);
  private native int nativeGetTrackingMode (long pointer);
  private native long nativeGetMarkerGroup (long pointer, String id);
  private native UserLocation nativeGetUserLocation (long pointer);
  private native double nativeGetTilt (long pointer);
  private native void nativeSetTilt (long pointer, double tilt);
  private native double nativeGetOrientation (long pointer);
  private native void nativeSetOrientation (long pointer, double newOrientation, double duration, Object listener);
  private native LonLatBounds nativeGetExtents (long pointer);
  private native double nativeGetResolution (long pointer);
  private native float nativeGetZoom (long pointer);
  private native LonLat nativeGetCenter (long pointer);
  private native PointF nativeProject (long pointer, double longitude, double latitude);
  private native LonLat nativeUnproject (long pointer, double x, double y);
  private native void nativeStopAnimations (long pointer);
  private native void nativeSetMapPosition (long pointer, double longitude, double latitude, float zoomLevel, double orientation, double tilt, double duration, Object listener);
  private native void nativeSetMinZoom (long pointer, float minZoom);
  private native void nativeSetMaxZoom (long pointer, float maxZoom);
  private native void nativeResetToPosition (long pointer, double longitude, double latitude, float zoomLevel, double orientation, double tilt);
  private native void nativeMoveByPixels (long pointer, double x, double y, double duration, Object listener);
  private native void nativeMovePixelToPixel (long pointer, double x1, double y1, double x2, double y2, double duration, Object listener);
  private native void nativeMoveToScreenPosition (long pointer, double x, double y, double duration, Object listener);
  private native void nativeSetZoom (long pointer, float zoomLevel, double duration, Object listener);
  private native void nativeSetCenter (long pointer, double longitude, double latitude, float zoomLevel, double duration, Object listener);
  private native void nativeZoomIn (long pointer, double duration);
  private native void nativeZoomOut (long pointer, double duration);
  private native float nativeZoomContainingBounds (long pointer, double minX, double minY, double maxX, double maxY);
  private native void nativeZoomToBounds (long pointer, double minX, double minY, double maxX, double maxY, int mode, double duration, Object listener);
  private native void nativeZoomToBoundsInBounds (long pointer, double minX, double minY, double maxX, double maxY, int mode, int anchorX, int anchorY, double duration, Object listener);
  private native void nativeZoomToBoundsToScreenBounds (long pointer, double minX, double minY, double maxX, double maxY, int left, int top, int right, int bottom, double duration, Object listener);
  private native void nativeZoomTowardsPoint (long pointer, double longitude, double latitude, double scale, double duration, Object listener);
  private native void nativeSetLocationMarkerEnabled (long pointer, boolean enable);

}
