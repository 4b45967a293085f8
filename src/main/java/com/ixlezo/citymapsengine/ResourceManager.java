package com.ixlezo.citymapsengine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles management of bundled assets.
 */
public class ResourceManager {
    /**
     * Get the cache directory for the MapEngine.
     * @return the cache directory for the MapEngine.
     */
    public static String getCacheDir() {
        return IxlezoEngine.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Gets the DPI of the device.
     * @return the DPI of the device.
     */
    public static int getDPILevel() {
        // Rounds the density up to the next bucket: 160 or below gives 160, 161–240 gives 240,
        // 241–320 gives 320, anything higher gives 480. For example, 280 dpi gives 320.
        int densityDpi = IxlezoEngine.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        int res = DisplayMetrics.DENSITY_MEDIUM;
        if (densityDpi > DisplayMetrics.DENSITY_MEDIUM) {
            if (densityDpi <= DisplayMetrics.DENSITY_HIGH) res = DisplayMetrics.DENSITY_HIGH;
            else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                res = DisplayMetrics.DENSITY_XHIGH;
            } else {
                res = DisplayMetrics.DENSITY_XXHIGH;
            }
        }
        return res;
    }

    /**
     * Gets the scale for a particular DPI level.
     * @param dpiLevel the DPI level of the device.
     * @return the scale value for a particular DPI level.
     */
    public static float getScale(int dpiLevel) {
        // Scale relative to 160 dpi. Any level other than 240, 320 or 480 gives 1.
        float scale = 1;
        switch (dpiLevel) {
        case DisplayMetrics.DENSITY_HIGH:
            scale = 1.5f;
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            scale = 2;
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            scale = 3;
            break;
        }
        return scale;
    }

    /**
     * Get the temporary directory for the MapEngine.
     * @return the temporary directory for the MapEngine.
     */
    public static String getTempDir() {
        return IxlezoEngine.getApplicationContext().getCacheDir().getAbsolutePath();
    }

    /**
     * Gets a bundled image resource.
     * @param path the name of the resource to load.
     * @return an array of bitmap data, with information about the device and pertinent scale value.
     */
    public static int[] loadImageResource(String path) {
        int dpiLevel = getDPILevel();
        Bitmap bp = loadImageResourceBitmap(path);
        // Returns null when the drawable cannot be decoded.
        if (bp == null) return null;

        int w = bp.getWidth();
        int h = bp.getHeight();
        // Layout is [width, height, scale×100, then w×h ARGB pixels row by row]. A 10×20 image at
        // 320 dpi gives length 203 with b[2] = 200.
        int b[] = new int[w * h + 3];

        b[0] = w;
        b[1] = h;
        // The scale is stored as an integer percentage because the array is int; 1.5 becomes 150.
        b[2] = (int)(getScale(dpiLevel) * 100);

        // Offset 3 skips the header, and stride w packs the rows without gaps.
        bp.getPixels(b, 3, w, 0, 0, w, h);
        return b;
    }

    /**
     * Gets a bundled Bitmap image resource.
     * @param id the id of the resource to load.
     * @return a bitmap iamge from the specified resource.
     */
    public static Bitmap loadImageResourceBitmap(int id) {
        Context ctx = IxlezoEngine.getApplicationContext();
        int dpiLevel = getDPILevel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 matches the packed int pixels read by getPixels. Target and screen density are
        // both set to the bucket, so decoding scales to the bucketed density.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inTargetDensity = dpiLevel;
        options.inScreenDensity = dpiLevel;
        options.inScaled = true;
        // Load the resource
        return BitmapFactory.decodeResource(ctx.getResources(), id, options);
    }

    /**
     * Gets a bundled Bitmap image resource.
     * @param path the name of the resource to load.
     * @return a bitmap iamge from the specified resource.
     */
    public static Bitmap loadImageResourceBitmap(String path) {
        Context ctx = IxlezoEngine.getApplicationContext();
        // check for extension
        int extIndex = path.lastIndexOf('.');
        // Resource names carry no extension, so "pin.png" is looked up as "pin". Only the text
        // after the last dot is cut.
        if (extIndex >= 0) path = path.substring(0, extIndex);

        // getIdentifier returns 0 when no drawable has this name.
        int resid = ctx.getResources().getIdentifier(path, "drawable", ctx.getPackageName());
        return loadImageResourceBitmap(resid);
    }

    /**
     * Get a bundled resource by name.
     * @param path The name of the resource within the "raw" resource directory
     * @return the resource as a byte array.
     */
    public static byte[] loadResource(String path) {
        Context ctx = IxlezoEngine.getApplicationContext();
        // strip the extension, since resources in the "raw" directory are looked up by name
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            int extIndex = path.lastIndexOf('.');
            if (extIndex >= 0) path = path.substring(0, extIndex);
            int resid = ctx.getResources().getIdentifier(path, "raw", ctx.getPackageName());
            InputStream in = ctx.getResources().openRawResource(resid);
            try {
                int read;

                // The stream is copied in 1000-byte chunks until read returns -1.
                byte[] buffer = new byte[1000];
                while ((read = in.read(buffer)) != -1) {
                    bo.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // On a read error, the bytes read so far are returned. A missing resource returns an
            // empty array instead.
            Log.i("MapEngine", "Couldn't load file: " + path);
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            Log.i("MapEngine", "Couldn't load file: " + path);
            return new byte[0];
        }
        return bo.toByteArray();
    }


}
