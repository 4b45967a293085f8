/*
 * Detects an on-screen keyboard by watching global layouts of an activity's decor view and
 * comparing the screen height with the visible window height. The first difference seen is kept as
 * a baseline. When a later difference exceeds it by more than 100 dp, the given content view is
 * shifted up by the excess and the listener hears true. Otherwise the shift is cleared and the
 * listener hears false. Watching starts in the constructor, only on API levels above KitKat.
 */
package com.ixlezo.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtil {

    public interface OnKeyboardChangeListener{
        void onKeyboardChanged(boolean isVisible);
    }

    /**
     * Baseline difference in dp; -1 marks that no layout has been measured yet.
     */
    float initialDpDiff = -1;

    final View mContentView;
    final View mDecorView;
    OnKeyboardChangeListener mOnKeyboardChangeListener;

    public KeyboardUtil(Activity activity, View contentView, OnKeyboardChangeListener onKeyboardChangeListener) {

        mDecorView = activity.getWindow().getDecorView();
        mContentView = contentView;
        mOnKeyboardChangeListener = onKeyboardChangeListener;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect visibleRect = new Rect();
            mDecorView.getWindowVisibleDisplayFrame(visibleRect);
            int visibleHeight = visibleRect.bottom - visibleRect.top;
            float screenHeight = (float) GraphicsUtils.getScreenHeightPx(mDecorView.getContext());
            float dpDiff = UIUtils.convertPixelsToDp(screenHeight - visibleHeight, mDecorView.getContext());

            // The first measured difference is the baseline without keyboard
            if (initialDpDiff == -1) {
                initialDpDiff = dpDiff;
            }


            // Example: with a 24 dp baseline, an open keyboard gives 324 dp, so the 300 dp excess
            // passes the threshold and becomes a 900 px upward shift at densityDpi 480.
            if (dpDiff - initialDpDiff > 100){

                // Shifts only from rest, so repeated layouts while the keyboard stays open do not
                // reapply the translation.
                if (mContentView != null && mContentView.getTranslationY() == 0) {
                    float diff = dpDiff - initialDpDiff;
                    float pixels = UIUtils.convertDpToPixel(diff, mDecorView.getContext());
                    mContentView.setTranslationY(-pixels);
                }

                if (mOnKeyboardChangeListener != null) {
                    mOnKeyboardChangeListener.onKeyboardChanged(true);
                }
            } else {

                if (mContentView != null && mContentView.getTranslationY() != 0) {
                    mContentView.setTranslationY(0);
                }

                if (mOnKeyboardChangeListener != null) {
                    mOnKeyboardChangeListener.onKeyboardChanged(false);
                }
            }
        }
    };

    public static class UIUtils {
        public static float convertPixelsToDp(float px, Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // densityDpi / 160 is the pixels-per-dp factor, for example 3 at 480 dpi.
            return px / (metrics.densityDpi / 160f);
        }
        public static float convertDpToPixel(float dp, Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return dp * (metrics.densityDpi / 160f);
        }
    }
}
