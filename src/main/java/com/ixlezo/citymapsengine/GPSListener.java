/*
 * Feeds device position, altitude and compass heading into native engine code identified by a
 * stored app pointer. Location fixes come from LocationManager callbacks, and heading is computed
 * from accelerometer and magnetometer readings through a rotation matrix. Start and stop calls
 * post their registration work to the main looper, and setApplication attaches the native app and
 * replays the best cached fix. Every native call is skipped while the app pointer is 0.
 */
package com.ixlezo.citymapsengine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

class GPSListener implements SensorEventListener, LocationListener
{
    LocationManager mLocationManager;
    /**
     * Native app handle; 0 means no app is attached and updates are dropped.
     */
    long mAppPointer;
    SensorManager mSensorManager;
    private float [] mLastAccelerometer = new float[3];
    private float [] mLastMagnetometer = new float[3];
    /**
     * The Changed flags mark a reading not yet used for a heading; the Set flags mark that the
     * sensor has reported at least once since orientation updates started.
     */
    boolean mAccelerometerChanged = false;
    boolean mMagnetometerChanged = false;
    boolean mAccelerometerSet = false;
    boolean mMagnetometerSet = false;
    private float [] mR = new float[9];
    private float [] mOrientation = new float[3];
    /**
     * Last heading sent to native code, in degrees; starts at 0.
     */
    private float mLastOrientation;
    Sensor mAccelerometer;
    Sensor mMagnetometer;

    /**
     * Heading change in degrees that must be exceeded before a new direction is sent.
     */
    public static float kMinOrientationChange = 3.0f;

    public GPSListener() {
        Context applicationContext = IxlezoEngine.getApplicationContext();
        mAppPointer = 0;
        mLocationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager)applicationContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Forwards position and accuracy, then altitude when the fix has one; bearing is not forwarded
     * here, so heading reaches native code only from cached fixes and the sensors.
     */
    @Override
    public synchronized void onLocationChanged(Location loc) {
        if (mAppPointer != 0) {
            double  lat = loc.getLatitude(),
                    lon = loc.getLongitude(),
                    acc = loc.getAccuracy();
            PositionChanged(mAppPointer, lat, lon, acc);

            if (loc.hasAltitude()) {
                double alt = loc.getAltitude();
                AltitudeChanged(mAppPointer, alt);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    protected synchronized void setApplication(long appPointer) {
        mAppPointer = appPointer;

        // Fire off the last location we got
        if (mAppPointer != 0) {
            // Picks the most accurate cached fix across providers, so the newly attached app gets
            // a position without waiting for a callback.
            Location loc = getLastKnownLocation();

            if (loc != null) {
                double  lat = loc.getLatitude(),
                        lon = loc.getLongitude(),
                        acc = loc.getAccuracy(),
                        head = loc.getBearing(),
                        alt = loc.getAltitude();
                PositionChanged(mAppPointer, lat, lon, acc);
                if (loc.hasBearing()) {
                    DirectionChanged(mAppPointer, head);
                }
                if (loc.hasAltitude()) {
                    AltitudeChanged(mAppPointer, alt);
                }
            }
        }
    }

    /**
     * Registration runs on the main looper because requestLocationUpdates without a Looper
     * argument delivers callbacks on the calling thread's looper; the app pointer is read when the
     * posted task runs, not when this is called.
     */
    public synchronized void startUpdatingLocation(final LocationParams params) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                switch (params.getAccuracy()) {
                    // Other values register nothing, but the cached fix below is still pushed.
                    case LocationParams.LOCATION_ACCURACY_COURSE:
                        // Minimum time is given in seconds and converted to milliseconds: 1.5
                        // becomes 1500.
                        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long)(params.getMinTime() * 1000.0f), params.getMinDistance(), GPSListener.this);
                        break;
                    case LocationParams.LOCATION_ACCURACY_FINE:
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long)(params.getMinTime() * 1000.0f), params.getMinDistance(), GPSListener.this);
                        break;
                    default:
                        break;
                }

                // The cached fix is pushed right after registering, before any new callback can
                // arrive on the main looper.
                Location loc = getLastKnownLocation();

                if (loc != null) {
                    double  lat = loc.getLatitude(),
                            lon = loc.getLongitude(),
                            acc = loc.getAccuracy(),
                            head = loc.getBearing(),
                            alt = loc.getAltitude();
                    if (mAppPointer != 0) {
                        PositionChanged(mAppPointer, lat, lon, acc);
                        if (loc.hasBearing()) {
                            DirectionChanged(mAppPointer, head);
                        }
                        if (loc.hasAltitude()) {
                            AltitudeChanged(mAppPointer, alt);
                        }
                    }
                }
            }
        };

        Handler h = new Handler(Looper.getMainLooper());
        h.post(run);
    }

    public void startUpdatingOrientation() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Clearing the flags makes the first heading wait until both sensors have reported
                // again.
                mAccelerometerChanged = false;
                mMagnetometerChanged = false;
                mAccelerometerSet = false;
                mMagnetometerSet = false;

                // The period is in microseconds: 50000 asks for a reading about every 50 ms,
                // roughly 20 per second.
                mSensorManager.registerListener(GPSListener.this, mAccelerometer, 50000);
                mSensorManager.registerListener(GPSListener.this, mMagnetometer, 50000);
            }
        };

        Handler h = new Handler(Looper.getMainLooper());
        h.post(run);
    }

    public void stopUpdatingLocation() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                mLocationManager.removeUpdates(GPSListener.this);
            }
        });
    }

    public void stopUpdatingOrientation() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                mSensorManager.unregisterListener(GPSListener.this);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {

        if (event.sensor == mAccelerometer) {
            // Readings are copied because the framework pools and reuses event objects.
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mAccelerometerChanged = true;
            mAccelerometerSet = true;
        }
        else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mMagnetometerChanged = true;
            mMagnetometerSet = true;
        }

        // A heading is computed only once both sensors have a reading and at least one of them is
        // new.
        if (mAccelerometerSet && mMagnetometerSet && (mAccelerometerChanged || mMagnetometerChanged)) {
            mAccelerometerChanged = false;
            mMagnetometerChanged = false;

            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);

            // Azimuth comes out in radians from -pi to pi; it is shifted into 0 to 360 and then
            // mirrored, so -90 becomes 270, then 90.
            float azimuth = (float)Math.toDegrees(mOrientation[0]);
            azimuth = azimuth < 0.0f ? azimuth + 360.0f : azimuth;
            azimuth = 360.0f - azimuth;

            // mLastOrientation changes only when a heading is sent, so slow drift builds up until
            // it passes 3 degrees. Going from 359 to 1 counts as a change of 2.
            float change = Math.abs(azimuth - mLastOrientation);
            // With a last heading of 350 and a new one of 2, change is 348 and the wrapped
            // difference is 12, which passes the 3 degree threshold.
            if (Math.min(change, 360.0f - change) > kMinOrientationChange) {
                // Without an attached app the heading is not stored, so the first heading after
                // attaching is compared against the older value.
                if (mAppPointer != 0) {
                    mLastOrientation = azimuth;
                    DirectionChanged(mAppPointer, mLastOrientation);
                }
            }
        }
    }

    /**
     * Scans every provider's cached fix, disabled providers included, and keeps the one with the
     * smallest accuracy radius; on a tie the earlier provider wins, and null comes back when no
     * provider has a fix.
     */
    public Location getLastKnownLocation() {
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;

        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Native receivers for the values above; each takes the app pointer first.
     */
    final native void PositionChanged(long appPointer, double lat, double lon, double acc);
    final native void AltitudeChanged(long appPointer, double alt);
    final native void DirectionChanged(long appPointer, double dir);
}
