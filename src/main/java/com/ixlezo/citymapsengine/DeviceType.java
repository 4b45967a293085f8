/*
 * Reports display facts for the engine: screen density in DPI, read once from the engine's
 * application context and cached in a static field, a low-end flag from a boolean resource, and a
 * frame rate built from the default display's refresh rate, halved on low-end devices.
 */
package com.ixlezo.citymapsengine;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DeviceType {
    public static final int HighDPI       = 320;
    public static final int XHighDPI      = 480;
    public static final int LowDPI        = 160;
    public static final int MediumDPI     = 240;

    private static String   mDeviceName   = null;
    private static int      mDeviceDPI    = 0;

    public static int getDeviceDPI(Context context) {
        // Zero marks the cache as empty; the context argument is not read, since the value comes
        // from IxlezoEngine's application context.
        if (mDeviceDPI == 0) {
            mDeviceDPI = IxlezoEngine.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        }
        return mDeviceDPI;
    }

    public static boolean isLowEnd(Context context) {
        return  context.getResources().getBoolean(R.bool.lowend);
    }

    public static int getFramerate(Context context) {
        int refresh = getDisplayRefreshNsec(context);
        // Integer halving on low-end devices: 60 gives 30, 59 gives 29.
        return isLowEnd(context) ? (refresh / 2) : refresh;
    }

    public static int getDisplayRefreshNsec(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getRefreshRate is in frames per second, so this returns a rounded rate, not a period:
        // 59.94 rounds to 60.
        return (int)Math.round((double) display.getRefreshRate());
    }
}
