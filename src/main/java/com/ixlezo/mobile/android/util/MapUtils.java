/*
 * Static helpers for the map screen: converting between longitude/latitude and spherical Mercator
 * metres, deriving bounds and radii from them, and moving the map camera. Several camera moves
 * funnel into the seven-argument setMapCenter, which fills each negative or near-zero argument
 * from the view's current state, takes its duration from durationForMapMovement, switches tracking
 * off and applies one MapPosition. panAndZoomToCollection and zoomToLocations first reduce a set
 * of points to a bounding box. The remaining helpers read the manifest API key, check or prompt
 * for location services, and pick the newest last-known device location.
 */
package com.ixlezo.mobile.android.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ixlezo.citymapsengine.BusinessFilter;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.MapUtil;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.MapViewAnimationListener;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.view.directions.DirectionsActivity;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("unused")
public class MapUtils
  {
  /**
   * Only static members are used, so the constructor is private and the class is never
   * instantiated.
   */
  private MapUtils() { }

  static final double PI = Math.PI;
  /**
   * tan(piOver360 * (90 + lat)) equals tan(pi/4 + latRadians/2), the core of the Mercator latitude
   * formula.
   */
  static final double piOver360 = PI / 360;
  static final double oneOverPiOver180 = 180 / PI;
  static final double piOver180 = PI / 180;
  static final double oneOver180 = 1.0 / 180;

  /**
   * Fixed zoom applied by zoomToPlace.
   */
  public static final int DEFAULT_PLACE_ZOOM = 17;

  /**
   * Search source of a query picked among the server's "did you mean" suggestions.
   */
  public static final String SEARCH_TYPE_SUGGESTIONS = "suggestions";

  /**
   * Every duration from durationForMapMovement is clamped into this range, and the minimum is also
   * returned when the target is null.
   */
  public static final long ANIM_DURATION_MIN = 300L;
  public static final long ANIM_DURATION_MAX = 3000L;

  /**
   * Spherical Mercator with half-circumference w: x = lon * w / 180 and y = ln(tan(pi/4 + lat/2))
   * converted to degrees, then scaled by w / 180. Example: longitude 180 gives x = 20037508.34;
   * latitude 0 gives tan(pi/4) = 1, ln 1 = 0, so y = 0. Results are narrowed to float, so near the
   * edges of the range they step in units of about 2 metres.
   */
  public static PointF lonLatToMerc(LonLat ll)
    {
    double w;
    w = 20037508.34;

    double x, y;
    x = ll.longitude * w * oneOver180;
    y = Math.log(Math.tan(piOver360 * (90 + ll.latitude))) * oneOverPiOver180 * w * oneOver180;
    return new PointF((float) x, (float) y);
    }

  /**
   * Inverse of lonLatToMerc: y is turned back into radians, and latitude = 2 * atan(exp(y)) in
   * degrees minus 90. Example: y = 0 gives atan(1) = pi/4, divided by pi/360 gives 90, minus 90
   * gives latitude 0.
   */
  public static LonLat mercToLonLat(PointF point)
    {
    double w, h;
    w = 20037508.34;
    h = 20037508.34;

    double xf = 180 * point.x / w;
    double yf = 180 * point.y / h;

    yf = yf * piOver180;
    yf = Math.exp(yf);
    yf = Math.atan(yf);
    yf = yf / piOver360 - 90;

    return new LonLat(xf, yf);
    }

  public static double getBoundsRadius(LonLatBounds bounds)
    {
    // Ground distance from the min corner to the centre (half the diagonal) in metres, divided by
    // 1000 to give kilometres.
    return MapUtil.getDistanceMeters(bounds.min, bounds.getCenter()) / 1000;
    }

  /**
   * radius is in Mercator units, the same as lonLatToMerc's output, not ground metres; the box
   * spans 2 * radius on each axis around the centre, and its corners are converted back to give
   * the min and max corners.
   */
  public static LonLatBounds getBoundsWithRadius(LonLat center, float radius)
    {
    PointF p1 = lonLatToMerc(center);
    PointF p2 = new PointF(p1.x - radius, p1.y - radius);
    PointF p3 = new PointF(p1.x + radius, p1.y + radius);

    LonLat l2 = mercToLonLat(p2);
    LonLat l3 = mercToLonLat(p3);

    return new LonLatBounds(l2, l3);
    }

  /**
   * Returns 0 for a null view. Takes the larger of the width and half the height in pixels,
   * divides by density, truncates to int, then multiplies by the view's resolution and 0.001.
   * Example: 1080 x 1920 at density 3 gives max(1080, 960) / 3 = 360.
   */
  public static float getMapRadius(MapView mapView)
    {
    if (mapView == null)
      {
      return 0;
      }

    DisplayMetrics displayMetrics = mapView.getResources().getDisplayMetrics();

    final float scale = displayMetrics.density;

    int mapPixelRadius = (int) (Math.max(mapView.getWidth(), (mapView.getHeight() / 2)) / scale);

    return mapPixelRadius * (float) mapView.getResolution() * 0.001f;
    }

  /**
   * wrapper method to pull apiKey
   *
   * @param context Activity
   * @return apiKey
   */
  public static String getApiKey(Context context)
    {
    // Reads the manifest meta-data entry; an empty string comes back when the package lookup fails
    // or the key is absent.
    final PackageManager pm = context.getPackageManager();
    ApplicationInfo ai;
    try
      {
      ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      Bundle bundle = ai.metaData;
      if (bundle.containsKey("com.ixlezo.citymapsengine.API_KEY"))
        {
        return bundle.getString("com.ixlezo.citymapsengine.API_KEY");
        }
      }
    catch (PackageManager.NameNotFoundException e)
      {
      e.printStackTrace();
      }
    return "";
    }

  /**
   * Does nothing when any argument is null. With markers, it fits the map to a padded box around
   * all of them, and with showAll it also installs a filter holding every marker's business. With
   * no markers, it restores the last saved centre and zoom from the config preferences.
   */
  public static void panAndZoomToCollection(Context context, MapViewContainer mapViewContainer,
      UserCollection collection, boolean showAll)
    {
    if (context == null || mapViewContainer == null || collection == null)
      {
      return;
      }

    MapView mapView = mapViewContainer.getMapView();

    if (collection.mMarkersCount > 0)
      {
      BusinessFilter businessFilter = new BusinessFilter();
      // The box starts inverted (min at +infinity, max at -infinity), so the first marker sets all
      // four sides.
      LonLatBounds collectionBounds = new LonLatBounds(Double.POSITIVE_INFINITY,
          Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

      for (UserCollectionMarker collectionMarker : collection.getMarkers())
        {
        if (showAll)
          {
          businessFilter.addBusiness(collectionMarker.mBusiness.convertToBusinessData(), 0);
          }

        LonLat location = collectionMarker.mBusiness.getLocation();
        collectionBounds.min.longitude = Math.min(collectionBounds.min.longitude, location.longitude);
        collectionBounds.min.latitude = Math.min(collectionBounds.min.latitude, location.latitude);
        collectionBounds.max.longitude = Math.max(collectionBounds.max.longitude, location.longitude);
        collectionBounds.max.latitude = Math.max(collectionBounds.max.latitude, location.latitude);
        }

      collectionBounds.pad(0.2, 0.2);
      // The zoom that fits the box is raised to the view's minimum zoom if it falls below it.
      float optimalZoomFactor = mapView.getZoomContainingBounds(collectionBounds);
      if (optimalZoomFactor < mapView.getMinZoom()) optimalZoomFactor = mapView.getMinZoom();
      mapView.zoomToBounds(collectionBounds);
      // setZoom runs after zoomToBounds, so the final zoom is the clamped value rather than
      // whatever zoomToBounds chose.
      mapView.setZoom(optimalZoomFactor);

      // The filter is installed only after the camera has moved.
      if (showAll)
        {
        mapViewContainer.setBusinessFilter(businessFilter);
        }
      }
    else
      {
      final SharedPreferences sharedPreferences = SharedPrefUtils.getConfigSharedPreferences(context);

      // Defaults apply when nothing was saved: zoom 2.0 and MapState's default coordinates.
      // Preferences hold floats, so the saved coordinates carry float precision.
      float zoom = SharedPrefUtils.getFloat(sharedPreferences, Pref.LAST_MAP_ZOOM, 2.0f);
      float lat = SharedPrefUtils.getFloat(sharedPreferences, Pref.LAST_MAP_LAT, (float) MapState.MapStateDefaultLonLat.latitude);
      float lon = SharedPrefUtils.getFloat(sharedPreferences, Pref.LAST_MAP_LON, (float) MapState.MapStateDefaultLonLat.longitude);

      LonLat position = new LonLat(lon, lat);
      setMapCenter(mapView, position, zoom);
      } // if
    } // panAndZoomToCollection(..)

  /***
   * Pans the map to the given position, keeping the current zoom, orientation and tilt
   *
   * @param mapView
   * @param position
   */
  private static void setMapCenter(MapView mapView, LonLat position)
    {
    // -1 acts as a sentinel: zoom below 0.1 and negative orientation or tilt are replaced by the
    // view's current values.
    setMapCenter(mapView, position, -1L, -1L, -1L, true, null);
    }

  /***
   * Animates the map to the given position and zoom, keeping the current
   * orientation and tilt
   *
   * @param mapView
   * @param position
   * @param zoom
   */
  private static void setMapCenter(MapView mapView, LonLat position, float zoom)
    {
    setMapCenter(mapView, position, zoom, -1L, -1L, true, null);
    }

  public static void setMapCenter(MapView mapView, LonLat position, float zoom, double orientationRads,
      double tiltRads)
    {
    // Always animates and passes no listener.
    setMapCenter(mapView, position, zoom, orientationRads, tiltRads, true, null);
    }

  /**
   * Returns 0 for a null view and the minimum for a null target; a desiredZoom below 0.1 means the
   * current zoom. The distance is divided by the start and end resolutions. Example: distance 5000
   * with resolutions 2 and 1 (zooming in) gives 2500 and 5000, average 3750, clamped to 3000. With
   * both resolutions at 10 and distance 1000, both give 100, so the result is raised to 300.
   */
  public static long durationForMapMovement(MapView mapView, LonLat lonLat, float desiredZoom)
    {
    if (mapView == null)
      {
      return 0L;
      }
    if (lonLat == null)
      {
      return ANIM_DURATION_MIN;
      }

    final float startZoom = mapView.getZoom();
    if (desiredZoom < 0.1)
      {
      desiredZoom = startZoom;
      }

    final double distanceMeters = mapView.getCenter().getDistanceMeters(lonLat);
    final double startRes = mapView.getResolution();
    final double endRes = MapUtil.getResolutionForZoom(desiredZoom);

    final double startDelta = distanceMeters / startRes;
    final double endDelta = distanceMeters / endRes;

    // Compute the amount of time we should animate for, based on the distance (unless we are zooming in)
    long duration = (long) ((startDelta + endDelta) * 0.5);

    // When keeping or lowering the zoom, and startDelta is at least the minimum, the
    // start-resolution figure alone replaces the average.
    if (!(desiredZoom < startZoom) && !(startDelta < ANIM_DURATION_MIN))
      {
      duration = (long) startDelta;
      }

    // Clamp duration to the max
    if (duration < ANIM_DURATION_MIN)
      {
      duration = ANIM_DURATION_MIN;
      }
    else if (duration > ANIM_DURATION_MAX)
      {
      duration = ANIM_DURATION_MAX;
      }

    return duration;
    }

  /**
   * Returns without action for a null view. A null position, zoom below 0.1, or negative
   * orientation or tilt each keep the view's current value, so 0.0 is a real value that resets
   * orientation or tilt. animate false uses duration 0.
   */
  public static void setMapCenter(MapView mapView, LonLat position, float zoom, double orientationRads,
      double tiltRads, boolean animate, MapViewAnimationListener listener)
    {
    if (mapView == null)
      {
      return;
      }
    if (position == null)
      {
      position = mapView.getCenter();
      }
    if (zoom < 0.1)
      {
      zoom = mapView.getZoom();
      }
    if (orientationRads < 0.0)
      {
      orientationRads = mapView.getOrientation();
      }
    if (tiltRads < 0.0)
      {
      tiltRads = mapView.getTilt();
      }

    long duration;

    if (animate)
      {
      // Compute the amount of time we should animate for, based on the distance (unless we are zooming in)
      duration = durationForMapMovement(mapView, position, zoom);
      }
    else
      {
      // Force animation to completion
      duration = 0L;
      }

    // Tracking is turned off before the position is applied, so the tracking mode does not pull
    // the camera back during the move.
    mapView.setTrackingMode(MapView.MAP_TRACKING_MODE_NONE);   //stop tracking so it doesn't interfere with our animation.
    mapView.setMapPosition(new MapPosition(position, zoom, orientationRads, tiltRads), duration, listener);
    } // setMapCenter(..)

  /**
   * The extremes start at the opposite limits, so every in-range coordinate replaces them. An
   * empty collection returns min (180, 90) and max (-180, -90) unchanged.
   */
  static public LonLatBounds boundsFromLocations(Collection<LonLat> locations)
    {
    double minLat = 90.0;
    double maxLat = -90.0;

    double minLon = 180.0;
    double maxLon = -180.0;

    for (LonLat ll : locations)
      {
      minLat = Math.min(ll.latitude, minLat);
      maxLat = Math.max(ll.latitude, maxLat);

      minLon = Math.min(ll.longitude, minLon);
      maxLon = Math.max(ll.longitude, maxLon);
      } // for

    return new LonLatBounds(minLon, minLat, maxLon, maxLat);
    } // boundsFromLocations(..)

  static public void zoomToLocations(MapView mapView, Collection<LonLat> locations, float padding, boolean animate,
      MapViewAnimationListener listener)
    {
    if (mapView == null)
      {
      return;
      }

    // An empty collection still reports to the listener, with false, so callers waiting on the
    // callback are not left hanging. A null view returns before the listener is called.
    if (locations.size() == 0)
      {
      if (listener != null)
        {
        listener.onAnimationEnd(false);
        }
      return;
      }

    // If only 1 location, just set the center
    if (locations.size() == 1)
      {
      // The -1 sentinels keep the current zoom, orientation and tilt; only the centre moves.
      MapUtils.setMapCenter(mapView, locations.iterator().next(), -1L, -1L, -1L, animate, listener);
      return;
      }

    double minLat = 90.0;
    double maxLat = -90.0;

    double minLon = 180.0;
    double maxLon = -180.0;

    for (LonLat ll : locations)
      {
      minLat = Math.min(ll.latitude, minLat);
      maxLat = Math.max(ll.latitude, maxLat);

      minLon = Math.min(ll.longitude, minLon);
      maxLon = Math.max(ll.longitude, maxLon);
      } // for

    LonLatBounds bounds = new LonLatBounds(minLon, minLat, maxLon, maxLat);

    // Padding is applied before the zoom is computed, so the padded box is what must fit on
    // screen.
    bounds.pad(padding, padding);

    float zoom = mapView.getZoomContainingBounds(bounds);

    // Passing 0.0 rather than a negative value resets orientation and tilt instead of keeping
    // them.
    MapUtils.setMapCenter(mapView, bounds.getCenter(), zoom, 0.0, 0.0, animate, listener);
    } // zoomToLocations(..)

  static public BusinessFilter buildBusinessFilter(List<Place> places)
    {
    BusinessFilter businessFilter = new BusinessFilter();
    for (Place place : places)
      {
      // Each place is added with 0 as the second argument, in list order.
      businessFilter.addBusiness(place.convertToBusinessData(), 0);
      }

    return businessFilter;
    } // buildBusinessFilter(..)

  /**
   * Utility method to verify if location services are on for this device
   *
   * @param context
   * @return
   */
  static public boolean checkLocationServices(Context context)
    {
    // A null context yields false. Otherwise the result is true if either the GPS or the network
    // provider is enabled.
    boolean result = false;
    if (context != null)
      {
      LocationManager locationManager =
          (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
          LocationManager.NETWORK_PROVIDER);
      }

    return result;
    }

  /**
   * Opens the system location settings. If no activity handles that intent, the error is logged
   * remotely and a toast is shown instead.
   */
  private static void onClickGoToLocations(final Context context)
    {
    try
      {
      context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      }
    catch (ActivityNotFoundException e)
      {
      RemoteLogging.logThrowable("on click to turn on location got exception", e);
      Toast.makeText(context, context.getString(R.string.error_getting_location_provider), Toast.LENGTH_LONG).show();
      }
    }

  //if location services are not enabled this method will prompt the user for permission
  //to turn location services on
  static public boolean promptLocationServices(final Context context)
    {
    // The result is true when the dialog was shown, meaning services were off, not when the user
    // turned them on. OK leads to the settings screen; Cancel only dismisses the dialog.
    boolean result = false;

    if (!checkLocationServices(context))
      {
      result = true;

      //notify the user
      new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.location_services_dialog_title))
                                      .setMessage(context.getResources().getString(R.string.location_services_dialog_message))
                                      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                      {
                                      public void onClick(DialogInterface dialog, int whichButton)
                                      {
                                      onClickGoToLocations(context);
                                      }
                                      })
                                      .setNegativeButton(android.R.string.cancel, null)
                                      .show();
      }

    return result;
    }

  /**
   * Get user's current position, based on map's user location component
   * Returns null if there may be an issue
   */
  public static LonLat getUserLocation(MapView mapView)
    {
    LonLat location = null;
    if (mapView != null)
      {
      UserLocation userPosition = mapView.getUserLocation();
      if (userPosition != null && userPosition.position != null)
        {
        // A position within 1 metre of longitude 0, latitude 0 is rejected, and the method returns
        // null for it.
        if (userPosition.position.getDistanceMeters(new LonLat(0, 0)) > 1)
          {
          location = userPosition.position;
          }
        }
      }

    return location;
    }

  /**
   * Asks every location provider for its last known location and picks the most recent one.
   * @param context Current Context
   * @return Null if no value could be found otherwise a location.
   */
  public static Location findBestLocation(Context context)
    {
    Location location = null;

    if (context != null)
      {
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      List<String> providers = manager.getAllProviders();
      for (String provider : providers)
        {
        Location providerLoc = null;
        // Without the fine location permission no provider is queried, so the method returns null.
        // A SecurityException is logged and that provider is skipped.
        if (PermissionUtils.alreadyHasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
          {
          try
            {
            providerLoc = manager.getLastKnownLocation(provider);
            }
          catch(SecurityException e)
            {
            LogEx.e("Location permission violation from MapUtils", e);
            }
          }
        if (providerLoc != null)
          {
          if (location == null)
            {
            // first instance
            location = providerLoc;
            }
          else
            {
            try
              {
              // The newest fix by elapsed realtime wins, and on a tie the earlier provider's fix
              // is kept. If the method is missing, the first fix found is kept.
              if (providerLoc.getElapsedRealtimeNanos() > location.getElapsedRealtimeNanos())
                {
                location = providerLoc;
                }
              }
            catch (NoSuchMethodError e)
              {
              LogEx.e("location.getElapsedRealtimeNanos() not supported", e);
              }
            } // if ... else
          } // if
        } // for
      } // if

    return location;
    } // findBestLocation(..)

  /**
   * A snapshot of centre, zoom, orientation and tilt, or null for a null view.
   */
  public static MapPosition currentPosition(MapView mapView)
    {
    MapPosition position = null;
    if (mapView != null)
      {
      position = new MapPosition(mapView.getCenter(), mapView.getZoom(), mapView.getOrientation(), mapView.getTilt());
      }
    return position;
    }


  public static void navigateToPlace(Context context, Place place)
    {
    final DirectionsLocation endLocation = new DirectionsLocation(place.getName(), place.getLocation());
    // The start location is passed as null; the place's name and coordinates form the destination.
    context.startActivity(DirectionsActivity.getIntent(context, null, endLocation));
    }

  /**
   * Jumps without animation. Unlike setMapCenter, this method does not change the tracking mode
   * itself.
   */
  public static void zoomToPlace(IxlezoMapView mapView, LonLat location)
    {
    mapView.setCenter(location);
    mapView.setZoom(DEFAULT_PLACE_ZOOM);
    }
  } // class
