package com.ixlezo.citymapsengine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the device's rotation sensor into a compass heading for the map. Without that sensor no
 * heading is reported.
 */
class IxlezoOrientationListener implements SensorEventListener {
    /**
     * Receives the heading in degrees clockwise from north, in [0..360).
     */
    interface OrientationChangeListener {
        void onOrientationChanged(double heading);
    }

    /**
     * Headings closer than this to the last one reported are not reported.
     */
    private static final double kMinOrientationChange = 1.0;

    private final SensorManager mSensorManager;
    private final Sensor mRotationSensor;
    private final float[] mR = new float[9];
    private final float[] mOrientation = new float[3];
    private OrientationChangeListener mListener = null;
    private double mLastHeading = Double.NaN;

    IxlezoOrientationListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mRotationSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * Starts sending headings to the listener, replacing any earlier listener.
     */
    void activate(OrientationChangeListener listener) {
        deactivate();
        mListener = listener;
        mLastHeading = Double.NaN;
        if (mRotationSensor != null) {
            mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Stops the updates. Does nothing when not active.
     */
    void deactivate() {
        if (mListener != null) {
            mListener = null;
            if (mRotationSensor != null) {
                mSensorManager.unregisterListener(this);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(mR, event.values);
        SensorManager.getOrientation(mR, mOrientation);
        // The azimuth comes in [-180..180]; it is turned into [0..360).
        double heading = (Math.toDegrees(mOrientation[0]) + 360.0) % 360.0;
        double change = Math.abs(heading - mLastHeading);
        if (Double.isNaN(mLastHeading) || Math.min(change, 360.0 - change) >= kMinOrientationChange) {
            mLastHeading = heading;
            mListener.onOrientationChanged(heading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
