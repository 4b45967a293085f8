/*
 * Hosts a SurfaceView and relays touch, surface size, location, orientation, provider status and
 * lifecycle events to a native map application held in a static pointer. Touch, resize, surface
 * and enable/disable calls go straight to native code, while location, orientation, status and
 * background-colour calls are posted to the map thread through IxlezoEngine. The host must forward
 * onResume, onPause and onDestroy: onResume enables the engine, joins the engine run loop and
 * reactivates the requested listeners; onPause undoes this, and onDestroy unregisters the provider
 * receiver and drops the listeners. Subclasses supply onInit, which runs once on the first surface
 * size, plus onEnable and onDisable.
 */
package com.ixlezo.citymapsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

public abstract class WindowAndroid extends RelativeLayout implements SurfaceHolder.Callback, IxlezoOrientationListener.OrientationChangeListener, LocationSource.LocationChangeListener
{
    /**
     * Status codes sent to nativeOnLocationStatusChanged; checkLocationServices picks DISABLED
     * only when both the GPS and network providers are off.
     */
    private static final int LOCATION_STATUS_ENABLED = 0;
    private static final int LOCATION_STATUS_DISABLED = 1;
     
    /**
     * Static, so every WindowAndroid in the process shares one native application; 0 means none
     * was created, and most native calls are skipped while it is 0.
     */
    static long mApplicationPointer = 0;
    /**
     * Records what the caller asked for, not what is live: onPause deactivates the source but
     * leaves this flag set, so onResume and setLocationSource know to reactivate it.
     */
    private boolean mLocationUpdatesActive = false;
    private boolean mOrientationUpdatesActive = false;
    /**
     * Opaque black.
     */
    private int mBackgroundColor = Color.BLACK;
    /**
     * Makes onInit run only on the first size change; onDestroy resets it.
     */
    private boolean mSubclassInitialized = false;
    
    // The density of the device-- Used for size conversions between native and Android
    private float mDeviceDensity = 1.f;
     
    /** Location and Orientation Services. */
    private IxlezoOrientationListener mOrientationListener = null;
    private SurfaceView mSurfaceView = null;
    private LocationSource mLocationSource = null;
     
    /**
     * Whether or not the window has been initialized and is currently enabled.
     * When paused, the window is also disabled.
     */
    private boolean mEnabled = false;

    /**
     * Added to the engine run loop in onResume and removed in onPause, so postUpdate is only
     * called while the window is resumed.
     */
    private Runnable mEngineRunLoop = new Runnable()
    {
        @Override
        public void run()
        {
            postUpdate();
        }
    };

    public WindowAndroid(final Context context)
    {
        super(context);
        // IxlezoEngine.init runs before init, so engine setup happens before the native
        // application and listeners are created.
        IxlezoEngine.init(context);
        this.init(context);
    }
     
    private void init(final Context context)
    {
        // Initialize the engine.
        if (WindowAndroid.mApplicationPointer == 0)
        {
            // Only the first instance creates and initialises the native application; later
            // instances reuse the static pointer without calling nativeInit again.
            WindowAndroid.mApplicationPointer = WindowAndroid.this.nativeCreate();
            WindowAndroid.this.nativeInit(WindowAndroid.mApplicationPointer);
        }

        // Retrieve the device's density.
        mDeviceDensity = context.getResources().getDisplayMetrics().density;
         
        // Create the canvas for drawing.
        mSurfaceView = new SurfaceView(context);
        // Registering this class as the holder callback is what lets surfaceChanged pass the size
        // and surface to native code.
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView);
        mEnabled = false;

        // Create the listeners.
        mOrientationListener = new IxlezoOrientationListener(context);
        // Default source; setLocationSource can replace it, and passing null restores a fresh
        // default.
        mLocationSource = new IxlezoLocationSource(LocationParams.LOCATION_PARAMS_STRONG, context);

        // Create the GPS broadcast intent listener.
        final IntentFilter locationFilter = new IntentFilter("android.intent.action.PROVIDER_CHANGED");
        // Either broadcast triggers checkLocationServices, which resends the current provider
        // status to native code.
        locationFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Paired with the unregister call in onDestroy; Android throws IllegalArgumentException if
        // the same receiver is unregistered twice, so onDestroy must run once per instance.
        getContext().registerReceiver(mLocationBroadcastReceiver, locationFilter);
    }
     
    /** Receiver for location provider changes. */
    protected BroadcastReceiver mLocationBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            checkLocationServices();
        }
    };
     
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // With no native application the event is ignored, but it is still consumed by the return
        // below.
        if (WindowAndroid.mApplicationPointer != 0)
        {
            // Factor in the window padding.
            final int paddingX = getPaddingLeft();
            final int paddingY = getPaddingTop();
             
            // Copy over the state of all touches.
            final int touchPointerCount = event.getPointerCount();
            // Flat layout x0, y0, x1, y1, and so on, in density-independent units.
            final double[] touches = new double[touchPointerCount * 2];
             
            // Convert each touch pointer.
            for (int i=0; i<touchPointerCount; i++)
            {
                // Translate the coordinates.
                final float touchX = event.getX(i) - paddingX;
                final float touchY = event.getY(i) - paddingY;
                // Example: raw x 210, left padding 10 and density 2.0 give (210 - 10) / 2 = 100.
                touches[i * 2] = touchX / mDeviceDensity;
                touches[i * 2 + 1] = touchY / mDeviceDensity;
            }
             
            // getAction is compared without masking, so secondary-pointer down and up events match
            // no case and reach native code only through later MOVE events, which carry every
            // pointer.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    nativeTouchStart(mApplicationPointer, touches);
                    break;
                case MotionEvent.ACTION_UP:
                    nativeTouchEnd(mApplicationPointer, touches);
                    break;
                case MotionEvent.ACTION_MOVE:
                    nativeTouchMove(mApplicationPointer, touches);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    nativeTouchCancel(mApplicationPointer, touches);
                    break;
            }
        }
         
        // Returning true consumes the gesture, so Android keeps sending its later MOVE and UP
        // events here.
        return true;
    }
     
    /**
     * Sets the location source the engine should use. 
     * @param locationSource The location source to use.
     */
    public void setLocationSource(final LocationSource locationSource)
    {
        // Unregister from current source if necessary.
        if (mLocationSource != null)
            mLocationSource.deactivate();
         
        // Set the Ixlezo Engine default location source OR the input source.
        if (locationSource != null)
            mLocationSource = locationSource;
        else
            mLocationSource = new IxlezoLocationSource(LocationParams.LOCATION_PARAMS_STRONG, getContext());
         
        // Register with the new location source if necessary.
        if (mLocationUpdatesActive)
            mLocationSource.activate(this);
    }
     
    /** Starts updating location updates. */
    public void startUpdatingLocation()
    {
        // Activation is repeated in onResume and setLocationSource while this flag stays true.
        mLocationSource.activate(this);
        mLocationUpdatesActive = true;
    }
     
    /** Starts updating orientation updates. */
    public void startUpdatingOrientation()
    {
        mOrientationListener.activate(this);
        mOrientationUpdatesActive = true;
    }
     
    /** Stops updating location updates. */
    public void stopUpdatingLocation()
    {
        mLocationSource.deactivate();
        mLocationUpdatesActive = false;
    }
     
    /** Stops updating orientation updates. */
    public void stopUpdatingOrientation()
    {
        mOrientationListener.deactivate();
        mOrientationUpdatesActive = false;
    }
     
    /** @return true if GPS or network location is enabled on the device. */
    public boolean isGPSServiceEnabled()
    {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // True if either provider is on; this is the inverse of the test in checkLocationServices.
        return (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
     
    /** @return the last known location. */
    public Location getLastKnownLocation()
    {
        // Delegates to whichever source setLocationSource or init installed last; call it only
        // between construction and onDestroy, since onDestroy sets the source to null.
        return mLocationSource.getLastKnownLocation();
    }
     
    @Override
    public void setBackgroundColor(final int color)
    {
        // The value is stored on the calling thread and the native update is posted; for example,
        // opaque black is sent as r 0, g 0, b 0, a 255. super is not called, so the layout's own
        // background drawable is left unchanged.
        mBackgroundColor = color;
        postToMapThread(new Runnable() {
            @Override
            public void run()
            {
                nativeSetBackgroundColor(mApplicationPointer, Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
            }
        });
    }
     
    /**
     * Pixels are converted to density-independent units, e.g. a 1080 x 1920 surface at density 3.0
     * is sent as 360 x 640; the int cast truncates fractions.
     */
    public void onSizeChanged(int w, int h)
    {
        // Adjust for pixel density
        nativeResize(WindowAndroid.mApplicationPointer, (int)(w / mDeviceDensity), (int)(h / mDeviceDensity));
         
        // The subclass gets its first size only after nativeResize has already received it.
        if (!this.mSubclassInitialized)
        {
            this.onInit((int)(w / mDeviceDensity), (int)(h / mDeviceDensity));
            mSubclassInitialized = true;
        }
    }
     
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
         
        // The surface fills the whole layout from 0,0, while onTouchEvent subtracts padding from
        // touch coordinates.
        if (mSurfaceView != null)
            mSurfaceView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public synchronized void onLocationChanged(final Location location)
    {
        // If the the data is faulty or engine has been destroyed, discard event.
        if (WindowAndroid.mApplicationPointer == 0 || location == null || mSurfaceView == null)
            return;

        final double longitude = location.getLongitude();
        final double latitude = location.getLatitude();
        // Values are read now on the calling thread, but altitude is read later inside the
        // runnable from the same Location object.
        final double accuracy = location.getAccuracy();
        
        this.postToMapThread(new Runnable()
        {
            @Override
            public void run()
            {
                WindowAndroid.this.nativeOnLocationChanged(WindowAndroid.mApplicationPointer, longitude, latitude, accuracy);
                // Altitude is only sent when the fix reports one, and always after the position
                // call for that fix.
                if (location.hasAltitude())
                    WindowAndroid.this.nativeOnAltitudeChanged(WindowAndroid.mApplicationPointer, location.getAltitude());
            }
        });
    }

    @Override
    public void onOrientationChanged(final double degrees)
    {
        if (mApplicationPointer != 0)
        {
            this.postToMapThread(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeOnOrientationChanged(WindowAndroid.mApplicationPointer, degrees);
                }
            });
        }
    }

    /**
     * status is one of the LOCATION_STATUS codes; it is dropped if no native application exists.
     */
    public void onLocationStatusChange(final int status)
    {
        if (WindowAndroid.mApplicationPointer != 0)
        {
            this.postToMapThread(new Runnable()
            {
                @Override
                public void run()
                {
                    WindowAndroid.this.nativeOnLocationStatusChanged(WindowAndroid.mApplicationPointer, status);
                }
            });
        }
    }

    /**
     * onInit receives the first surface size in density-independent units; onEnable and onDisable
     * fire only when enable and disable actually change state.
     */
    protected abstract void onInit(final int width, final int height);
    protected abstract void onEnable(final long nativePointer);
    protected abstract void onDisable();

    /**
     * Hook called on every engine run-loop tick between onResume and onPause; it does nothing
     * unless a subclass overrides it.
     */
    protected void postUpdate()
    {
    }

    public synchronized void onCreate(final Bundle savedInstanceState)
    {
    }

    public synchronized void onResume()
    {
        if (mSurfaceView != null)
        {
            // The native application is invalidated before being re-enabled, so it redraws after
            // the pause.
            if (WindowAndroid.mApplicationPointer != 0)
                nativeInvalidate(WindowAndroid.mApplicationPointer);
            enable();
        }
        // Listeners are restored only if the caller had started them before the pause.
        if (mLocationUpdatesActive && mLocationSource != null)
        {
            mLocationSource.activate(this);
        }
        if (mOrientationUpdatesActive)
            mOrientationListener.activate(this); 

        IxlezoEngine.addToRunLoop(this.mEngineRunLoop);

        // Re-checks providers because broadcasts sent while the window was paused still reached
        // the receiver, and the user may have toggled them.
        checkLocationServices();
    }

    public synchronized void onPause()
    {
        // Deactivation does not clear the update flags, so onResume can restore the same
        // listeners.
        disable();
        IxlezoEngine.removeFromRunLoop(this.mEngineRunLoop);
        mLocationSource.deactivate();
        mOrientationListener.deactivate();
    }
     
    public synchronized void onDestroy()
    {
        getContext().unregisterReceiver(mLocationBroadcastReceiver);
        mSubclassInitialized = false;

        // Cleanup listeners
        mOrientationListener.deactivate();
        // After this, startUpdatingLocation, stopUpdatingLocation, the orientation pair and
        // getLastKnownLocation must not be called.
        mOrientationListener = null;
        mLocationSource.deactivate();
        mLocationSource= null;

        // Cleanup surface
        mSurfaceView = null;

        // The static pointer is left unchanged, so a later instance skips creation and reuses the
        // existing native application.
        if (mApplicationPointer != 0)
            Log.w("MapEngine", "Deleting native app pointer.");

        removeAllViews();
    }

    public synchronized void onSaveInstanceState(final Bundle outState)
    {
    }

    public void onLowMemory()
    {
    }

    public void postToMapThread(final Runnable run)
    {
        // Funnels every posted native call in this class through IxlezoEngine's map thread queue.
        IxlezoEngine.postToMapThread(run);
    }
     
    /////// SURFACEVIEW CALLBACKS
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder)
    {
    }
     
    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height)
    {
        // The size is applied before the surface is handed over, so onInit and nativeResize run
        // before nativeSetSurface on the first change.
        this.onSizeChanged(width, height);
        nativeSetSurface(mApplicationPointer, surfaceHolder.getSurface());
    }
     
    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder)
    {
    }
     
    /** Native methods. */
    private native long nativeCreate();
    private native void nativeRelease(final long applicationPointer);
    private native void nativeInit(final long applicationPointer);
    private native void nativeResize(final long applicationPointer, final int width, final int height);
    private native void nativeSetSurface(final long applicationPointer, final Object surface);
    private native void nativeTouchStart(final long applicationPointer, final double[] touches);
    private native void nativeTouchEnd(final long applicationPointer, final double[] touches);
    private native void nativeTouchMove(final long applicationPointer, final double[] touches);
    private native void nativeTouchCancel(final long applicationPointer, final double[] touches);
    private native void nativeInvalidate(final long applicationPointer);
    private native void nativeEnable(final long applicationPointer);
    private native void nativeDisable(final long applicationPointer);

    /**
     * Package-private and final, so the anonymous runnables can call them and subclasses cannot
     * override them.
     */
    final native void nativeOnLocationChanged(final long applicationPointer, final double longitude, final double latitude, final double accuracy);
    final native void nativeOnOrientationChanged(final long applicationPointer, final double degrees);
    final native void nativeOnLocationStatusChanged(final long applicationPointer, final int status);
    final native void nativeOnAltitudeChanged(final long applicationPointer, final double altitude);
    final native void nativeSetBackgroundColor(final long applicationPointer, final int r, final int g, final int b, final int a);

    private void enable()
    {
        if (mApplicationPointer != 0)
        {
            if (!mEnabled)
            {
                // Native enable and onEnable only run on a disabled-to-enabled change, so repeated
                // onResume calls do not enable twice; with no native application mEnabled stays
                // false.
                nativeEnable(mApplicationPointer);

                // Invoke subclass callback
                onEnable(mApplicationPointer);
            }
            mEnabled = true;
        }
    }
     
    private void disable()
    {
        if (mApplicationPointer != 0)
        {
            if (mEnabled)
            {
                // Mirrors enable: native disable and onDisable only run when the window was
                // enabled.
                nativeDisable(mApplicationPointer);
                // Invoke subclass callback
                onDisable();
            }
            mEnabled = false;
        }
    }

    final void checkLocationServices()
    {
        final LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        // Status is DISABLED only if both providers are off; one enabled provider is enough for
        // ENABLED.
        final boolean gpsDisabled = (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) &&
                                (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        onLocationStatusChange(gpsDisabled ? LOCATION_STATUS_DISABLED : LOCATION_STATUS_ENABLED);
    }
}
