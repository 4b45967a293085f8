package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ViewUtils {

    private ViewUtils() {}

    /**
     * Converts dp to whole pixels for the context's screen density.
     */
    public static int devicePixelsToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Draws the view, at the size it wants, into a new bitmap; the view needs no window. A view
     * that wants no size gives a 1x1 bitmap.
     */
    public static Bitmap generateBitmapFromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The size the navigation bar takes from the screen: the part of the real screen the app
     * can't use, on the right (x) or at the bottom (y). 0,0 without a navigation bar.
     */
    public static Point getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point appSize = new Point();
        display.getSize(appSize);
        Point realSize = new Point();
        display.getRealSize(realSize);

        Point navigationBarSize = new Point();
        if (appSize.x < realSize.x) {
            navigationBarSize.x = realSize.x - appSize.x;
        }
        if (appSize.y < realSize.y) {
            navigationBarSize.y = realSize.y - appSize.y;
        }
        return navigationBarSize;
    }
}
