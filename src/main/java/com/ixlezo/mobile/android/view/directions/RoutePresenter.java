/*
 * Draws the current route on the map as line features, one per run of consecutive instructions
 * that share a travel mode and, once one is set, a transit line. It only draws while it holds the
 * map view. Granting ownership draws the route, and revoking ownership removes the lines before
 * handing off to the superclass. setRoute removes the old lines and draws the new route.
 * mLineFeatures records what was added to the named feature group, so resetFeatures can remove
 * exactly those lines.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.FeatureGroup;
import com.ixlezo.citymapsengine.LineFeature;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.options.LineFeatureOptions;
import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.citymapsengine.routing.TransitInfo;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePresenter extends SimpleMapViewOwnerDelegate {
  private static final String FEATURE_GROUP_NAME = "route_presenter";
  private static final int LINE_FILL_WIDTH = 6;
  private static final int LINE_STROKE_WIDTH = 2;
  private static final float DARKEN_COEF = 0.85f;

  /**
   * Lines currently in the feature group; bindData fills it and resetFeatures empties it.
   */
  private final List<LineFeature> mLineFeatures = new ArrayList<>();
  private Route mRoute;

  @Override
  public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
    super.onMapViewOwnershipGranted(mapView);
    bindData();
  }

  @Override
  public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
    // Removes the lines before the superclass call, while the map view is still held; if
    // getMapView were already null, resetFeatures would only clear the list.
    resetFeatures();
    super.onMapViewOwnershipRevoking(mapView);
  }

  /**
   * Reference comparison, so passing the same route object does nothing; a null route removes the
   * lines and draws nothing.
   */
  public void setRoute(Route route) {
    if (route != mRoute) {
      mRoute = route;
      resetFeatures();
      bindData();
    }
  }

  /**
   * A span drawn as one line: type is the travel mode, and start and end are inclusive indices
   * into route.getPoints().
   */
  static class Run {
    public int type = 0;
    public int start = 0;
    public int end = 0;
    public TransitInfo transitInfo;

    private Run() {}
  }

  // Groups consecutive instructions with the same travel mode (and transit line) into runs of shape indices
  private static List<Run> breakIntoRuns(Route route) {
    List<Run> runs = new ArrayList<Run>();
    Run run = null;

    for (int i = 0; i < route.getInstructions().length; ++i) {
      RouteInstruction info = route.getInstructions()[i];
      // A new run starts on the first instruction, on a change of mode, or when the run already
      // has a transit line and this instruction's transitInfo is any other object, including null.
      // Example: modes 1,1,2,2 with shape ranges 0-5, 5-9, 9-14 and 14-20 give the runs 0..9 and
      // 9..20, so adjacent lines share a point.
      if (run == null || run.type != info.travelMode ||
        ((run.transitInfo != null) && run.transitInfo != info.transitInfo)) {
        if (run != null)
          run.end = info.beginShapeIndex;

        run = new Run();
        run.type = info.travelMode;
        run.start = info.beginShapeIndex;
        runs.add(run);
      }

      // A run without a transit line takes the first one it meets, without starting a new run.
      if (info.transitInfo != null)
        run.transitInfo = info.transitInfo;

      // Only the last run takes its end from endShapeIndex; earlier runs are closed when the next
      // one starts.
      if (i+1 == route.getInstructions().length)
        run.end = info.endShapeIndex;
    }

    return runs;
  }

  /**
   * Scales red, green and blue by 0.85, truncating, and keeps alpha; for example, 200 becomes 170.
   */
  static int darkenColor(int color) {
    return Color.argb(
      Color.alpha(color),
      (int)(DARKEN_COEF * Color.red(color)),
      (int)(DARKEN_COEF * Color.green(color)),
      (int)(DARKEN_COEF * Color.blue(color))
    );
  }

  private void bindData() {
    // Runs on both ownership grant and setRoute, so whichever comes last draws the route.
    if (mRoute == null || getMapView() == null)
      return;

    final MapView mapView = getMapView();
    final List<Run> runs = breakIntoRuns(mRoute);
    final List points = Arrays.asList(mRoute.getPoints());
    final Context ctx = mapView.getContext();

    List<LineFeature> features = CollectionUtils.transform(
        runs,
        new CollectionUtils.Transformer<Run, LineFeature>() {
          @Override
          public LineFeature transform(Run run) {
            // Type 2 can take the transit line's color; type 1 and every other type use the
            // primary color.
            switch (run.type) {
              case 2: {
                LineFeatureOptions options = new LineFeatureOptions();
                // Adds one to end because subList's end bound is exclusive while run ends are
                // inclusive.
                options.addAll(points.subList(run.start, run.end + 1));
                options.fillWidth(LINE_FILL_WIDTH);
                options.strokeWidth(LINE_STROKE_WIDTH);

                // Use the transit line's own color when it has one
                if (run.transitInfo == null || run.transitInfo.color == 0)
                  options.fillColor(ContextCompat.getColor(ctx, R.color.color_primary));
                else
                  options.fillColor(run.transitInfo.color);
                // The outline is the fill color darkened by darkenColor.
                options.strokeColor(RoutePresenter.darkenColor(options.getFillColor()));

                return new LineFeature(options);
              }
              case 1: {
                LineFeatureOptions options = new LineFeatureOptions();
                options.addAll(points.subList(run.start, run.end + 1));
                options.fillWidth(LINE_FILL_WIDTH);
                options.strokeWidth(LINE_STROKE_WIDTH);
                options.fillColor(ContextCompat.getColor(mapView.getContext(), R.color.color_primary));
                options.strokeColor(RoutePresenter.darkenColor(options.getFillColor()));

                return new LineFeature(options);
              }
              default: {
                LineFeatureOptions options = new LineFeatureOptions();
                options.addAll(points.subList(run.start, run.end + 1));
                options.fillWidth(LINE_FILL_WIDTH);
                options.strokeWidth(LINE_STROKE_WIDTH);
                options.fillColor(ContextCompat.getColor(ctx, R.color.color_primary));
                options.strokeColor(RoutePresenter.darkenColor(options.getFillColor()));

                return new LineFeature(options);
              }
            }
          }
        }
    );

    // Recorded so resetFeatures can later remove exactly these lines from the group.
    mLineFeatures.addAll(features);

    FeatureGroup group = mapView.getFeatureGroup(FEATURE_GROUP_NAME);
    for (LineFeature lineFeature : mLineFeatures)
      group.addFeature(lineFeature);
  }

  private void resetFeatures() {
    // Without a map view no lines are removed from a group, but the list is still cleared.
    if (getMapView() != null) {
      FeatureGroup group = getMapView().getFeatureGroup(FEATURE_GROUP_NAME);
      for (LineFeature lineFeature : mLineFeatures)
        group.removeFeature(lineFeature);
    }

    mLineFeatures.clear();
  }
}
