/*
 * Turns a map's rotation and tilt into a compass display. run() reads both values from the
 * attached map view, tilts the whole layout by the tilt and counter-rotates the needle image by
 * the bearing. updateOpacity() fades the widget out while the stored bearing is near zero and back
 * in otherwise. setMapView() adds a map delegate so rotate events call updateOpacity(), which
 * reads the bearing stored by the latest run() call. onFinishInflate() must have found the needle
 * view before run() sees a change.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;

public class CompassNeedle extends RelativeLayout implements Runnable {
    private final Matrix mMatrix = new Matrix();
    /**
     * Fade length in milliseconds for a full change between alpha 0 and 1. onFinishInflate()
     * replaces it from a resource, and updateOpacity() scales it by how far the alpha still has to
     * go.
     */
    public int mFadeDuration = 300;
    private float mBearing;
    private float mTilt;

    private ImageView mNeedle;
    private Camera mCamera = new Camera();
    private MapView mMapView;

    public CompassNeedle(Context context) {
        super(context);
    }

    public CompassNeedle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassNeedle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNeedle = (ImageView) findViewById(R.id.compass_needle);
        mCamera = new Camera();
        mFadeDuration = getContext().getResources().getInteger(R.integer.compass_fade_duration);
    }

    public MapView getMapView() {
        return mMapView;
    }

    public void setMapView(final MapViewContainer container) {
        if (container != null) {
            IxlezoMapView mapView = container.getMapView();
            // Only a different map view is stored and given a delegate. A null container, or the
            // same map view again, leaves everything as it was.
            if (mMapView != mapView) {
                mMapView = mapView;

                if (mMapView != null) {
                    container.addDelegate(new SimpleMapViewOwnerDelegate() {
                        @Override
                        public void onMapEvent(MapEvent mapEvent) {
                            if (mapEvent.getType() == MapEvent.ROTATE_CHANGE) {
                                updateOpacity();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void run() {
        if (mMapView != null) {
            float bearing = (float) mMapView.getOrientation();
            float tilt = (float) mMapView.getTilt();

            // Nothing is updated unless bearing or tilt changed since the last call, so repeated
            // calls while the map is still do no view work.
            if (mBearing != bearing || mTilt != tilt) {
                mBearing = bearing;
                mTilt = tilt;

                mCamera.save();
                mCamera.rotate(mTilt, 0, mBearing);
                mCamera.getMatrix(mMatrix);
                mCamera.restore();

                setRotationX(mTilt);
                // The bearing is negated: a map rotated 30 degrees turns the needle -30 so it
                // keeps pointing to map north.
                mNeedle.setRotation(-mBearing);
            }
        }
    }

    public void updateOpacity() {
        if (!isInEditMode()) {
            // A bearing within half a degree of zero counts as north-up and fades the widget out,
            // with duration in proportion to the alpha left: alpha 0.6 with 300 ms gives 180 ms.
            // Otherwise it fades in over the missing part: alpha 0.4 gives 300 * 0.6 = 180 ms. The
            // 0.01 and 0.99 checks skip animations that are already at their end.
            if (Math.abs(mBearing) < 0.5) {
                final float alpha = getAlpha();
                if (alpha > 0.01f) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            animate().alpha(0)
                                    .setDuration((long) (mFadeDuration * alpha))
                                    .start();
                        }
                    });
                }
            } else if (getAlpha() < 0.99) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        float currentAlpha = getAlpha();
                        animate().alpha(1)
                                .setDuration((long) (mFadeDuration * (1.0 - currentAlpha)))
                                .start();
                    }
                });
            }
        }
    }
}
