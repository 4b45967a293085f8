/*
 * Forces an image view's measured width-to-height proportion to a ratio read from XML attributes
 * or set in code. onMeasure lets the parent class measure first. If a ratio is set and at least
 * one dimension is not EXACTLY fixed, it derives the free side from the other. It prefers to
 * compute width from height and falls back to height from width when the width limit is too small.
 * Display metrics captured once at construction feed a special case for match-parent views in
 * landscape.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixlezo.mobile.android.R;

public class RatioImageView extends SmartImageView {

    private DisplayMetrics mDisplayMetrics;

    /**
     * Width divided by height; 0 turns the proportion logic off.
     */
    private float mRatio;
    private boolean mBaseOnSmallestWidth = true;

    public RatioImageView(final Context context) {

        super(context);
        init(null, 0);
    }

    public RatioImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    public RatioImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs, int defaultAttr) {
        if (getContext() != null) {
            final TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.RatioImageView, defaultAttr, 0);
            // When a context exists, the flag becomes false unless the attribute sets it.
            setRatio(a.getFloat(R.styleable.RatioImageView_ratio, 0));
            setBaseOnSmallestWidth(a.getBoolean(R.styleable.RatioImageView_baseOnSmallestWidth, false));
            a.recycle();

            // The metrics are read once here and reused by every later measure.
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            mDisplayMetrics = new DisplayMetrics();
            display.getMetrics(mDisplayMetrics);
        }

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ratios under 1e-07, including the default 0 and any NaN, keep the parent's measurement
        // unchanged.
        if (!(mRatio >= 1e-07)) {
            return;
        }

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        /**
         * Apply the ratio only if the width or the height is not fixed.
         */
        final boolean widthNotDefined = widthMode != MeasureSpec.EXACTLY;
        final boolean heightNotDefined = heightMode != MeasureSpec.EXACTLY;

        if (widthNotDefined || heightNotDefined) {

            final int measuredWidth = getMeasuredWidth();
            final int measuredHeight = getMeasuredHeight();

            // This holds the current width/height ratio. It returns early when
            // that ratio is within 1e-07 of mRatio.
            final float currentRatio = measuredWidth / ((float) measuredHeight);
            // If both measured sizes are 0, the quotient is NaN and this check also returns.
            if (!(Math.abs(currentRatio - mRatio) > 1e-07)) {
                return;
            }

            int newWidth = measuredWidth;
            int newHeight = measuredHeight;

            boolean widthFromHeight = false;
            if (widthNotDefined) {

                // With ratio 1.5 and measured height 200 this gives 300. Under an AT_MOST limit of
                // 250 that is too wide, so the width is clamped to 250 and the height is derived
                // from it instead.
                int computedWidth = Math.max((int) (measuredHeight * mRatio), getSuggestedMinimumWidth());
                widthFromHeight = widthMode != MeasureSpec.AT_MOST
                        || computedWidth <= widthSize;
                newWidth = widthFromHeight ? computedWidth : widthSize;
            }

            // Height is only derived from the width when the computed width could not be used
            if (!widthFromHeight && heightNotDefined) {
                if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && mBaseOnSmallestWidth) {
                    // Use screen width to calculate height in case the image is dependent wrapped in a parent view and if display is in landscape mode
                    if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) {
                        // The width is first scaled by the display's height-to-width proportion
                        // and then divided by the ratio. A zero display height skips the scaling,
                        // and edit mode uses a fixed proportion. On a 1920 by 1080 display with
                        // width 1920, height is 1080, and ratio 1.5 then yields 720.
                        int height = isInEditMode()? (int)(newWidth / (1280f / 720f)) :
                                mDisplayMetrics.heightPixels == 0 ? newWidth
                                        : (int)((newWidth * 1f / mDisplayMetrics.widthPixels) * mDisplayMetrics.heightPixels);
                        newHeight = Math.max((int) (height / mRatio), getSuggestedMinimumHeight());
                    } else {

                        newHeight = Math.max((int) (newWidth / mRatio), getSuggestedMinimumHeight());
                    }
                } else {

                    newHeight = Math.max((int) (newWidth / mRatio), getSuggestedMinimumHeight());
                }
                // An AT_MOST height limit caps the derived height.
                newHeight = heightMode == MeasureSpec.AT_MOST && newHeight > heightSize ? heightSize
                        : newHeight;
            }

            setMeasuredDimension(newWidth, newHeight);
        }
    }

    public boolean isBaseOnSmallestWidth() {
        return mBaseOnSmallestWidth;
    }

    /**
     * This setter is private, so the flag can only come from the XML attribute.
     */
    private void setBaseOnSmallestWidth(boolean baseOnSmallestWidth) {
        this.mBaseOnSmallestWidth = baseOnSmallestWidth;
        forceLayout();
    }

    public float getRatio() {

        return mRatio;
    }

    public void setRatio(final float ratio) {

        // Negative input is clamped to 0, which turns the proportion off. forceLayout marks the
        // view to be measured again on the next layout pass but does not schedule one.
        this.mRatio = Math.max(ratio, 0);
        forceLayout();
    }

}
