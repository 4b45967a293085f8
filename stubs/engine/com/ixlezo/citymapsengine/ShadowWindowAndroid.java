package com.ixlezo.citymapsengine;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the native window side of libMapEngine (not rebuilt here): the engine that the windows share
 * gets a plain non-zero pointer; the device location a window hands to the engine becomes the user location
 * of the maps (see ShadowMapView); the touches a window hands over (in dp) make the engine's plain gestures:
 * a tap or a long press where the finger went down and up, and a one-finger drag. Nothing is drawn. (It extends
 * the view shadow a RelativeLayout has.)
 */
@Implements(WindowAndroid.class)
public class ShadowWindowAndroid extends ShadowViewGroup {

    @RealObject
    protected WindowAndroid mRealWindow;

    /** Where the finger went down and last was, in dp, and when it went down (the app's clock). */
    private double mDownX;
    private double mDownY;
    private double mLastX;
    private double mLastY;
    private long mDownTime;
    private boolean mDragging;

    @Implementation
    protected long nativeCreate() {
        return ShadowMapView.newPointer();
    }

    @Implementation
    protected void nativeOnLocationChanged(long applicationPointer, double longitude, double latitude, double accuracy) {
        ShadowMapView.userLocationChanged(new LonLat(longitude, latitude));
    }

    @Implementation
    protected void nativeTouchStart(long applicationPointer, double[] touches) {
        mDownX = mLastX = touches[0];
        mDownY = mLastY = touches[1];
        mDownTime = SystemClock.uptimeMillis();
        mDragging = false;
    }

    @Implementation
    protected void nativeTouchMove(long applicationPointer, double[] touches) {
        float slop = ViewConfiguration.get(mRealWindow.getContext()).getScaledTouchSlop() / density();
        if (!mDragging && Math.hypot(touches[0] - mDownX, touches[1] - mDownY) > slop) {
            mDragging = true;
            onDragStart();
        }
        if (mDragging) {
            onDrag(touches[0] - mLastX, touches[1] - mLastY);
        }
        mLastX = touches[0];
        mLastY = touches[1];
    }

    @Implementation
    protected void nativeTouchEnd(long applicationPointer, double[] touches) {
        if (mDragging) {
            onDragEnd();
        } else {
            onTap(mDownX, mDownY, SystemClock.uptimeMillis() - mDownTime >= ViewConfiguration.getLongPressTimeout());
        }
        mDragging = false;
    }

    @Implementation
    protected void nativeTouchCancel(long applicationPointer, double[] touches) {
        if (mDragging) {
            onDragEnd();
        }
        mDragging = false;
    }

    protected float density() {
        return mRealWindow.getResources().getDisplayMetrics().density;
    }

    /** What a window of no map does with the gestures: nothing. */
    protected void onTap(double x, double y, boolean longPress) {
    }

    protected void onDragStart() {
    }

    protected void onDrag(double dx, double dy) {
    }

    protected void onDragEnd() {
    }
}
