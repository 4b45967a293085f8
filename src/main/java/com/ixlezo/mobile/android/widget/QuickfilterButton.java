/*
 * Shows a labelled floating action button whose tint can switch colour at once or with a short
 * fade. The view does not inflate its own children: they are bound in onFinishInflate, so it must
 * come from a layout, typically through create, before any setter is used. setColor keeps the last
 * animator in mColorAnimation, so a new fade starts from wherever the previous one reached. An
 * instant change cancels that animator and forgets it.
 */
package com.ixlezo.mobile.android.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class QuickfilterButton extends LinearLayout {

    @Bind(R.id.quickfilter_fab)
    FloatingActionButton mFab;
    @Bind(R.id.quickfilter_title)
    TextView mTitle;

    /**
     * Holds the last colour animator, which is kept after it ends; its animated value is the
     * starting colour for the next fade.
     */
    ValueAnimator mColorAnimation = null;

    public QuickfilterButton(Context context) {

        super(context);
    }

    public QuickfilterButton(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public QuickfilterButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public static QuickfilterButton create(Context context, ViewGroup parent) {

        // Passing parent with attachToRoot false gives the root the parent's layout params without
        // adding it to the parent. The cast requires the layout's root element to be this class.
        return (QuickfilterButton)LayoutInflater.from(context).inflate(R.layout.view_quickfilter_button, parent, false);
    }

    @Override
    public void onFinishInflate() {

        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setColorResource(int consumedColorResource, boolean animate) {

        int consumedColor = ContextCompat.getColor(getContext(), consumedColorResource);
        setColor(consumedColor, animate);
    }

    public void setColor(final int consumedColor, boolean animate) {

        // A fade needs a current tint to start from. With no tint list, or with animate false, the
        // colour is set at once.
        if (animate && mFab.getBackgroundTintList() != null) {
            final int currentColor;
            if (mColorAnimation != null) {
                currentColor = (int)mColorAnimation.getAnimatedValue();
            } else {
                currentColor = mFab.getBackgroundTintList().getDefaultColor();
            }

            if (currentColor != consumedColor) {
                if (mColorAnimation != null) {
                    mColorAnimation.cancel();
                }
                // ArgbEvaluator blends each channel, so a 250 ms fade from red to blue passes
                // through purple rather than jumping.
                mColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, consumedColor);
                mColorAnimation.setDuration(250);
                mColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {

                        mFab.setBackgroundTintList(ColorStateList.valueOf((int)animator.getAnimatedValue()));
                    }
                });
                mColorAnimation.start();
            }
        } else {
            // Cancelling first stops a running fade from overwriting the tint set below on its
            // next frame.
            if (mColorAnimation != null) {
                mColorAnimation.cancel();
                mColorAnimation = null;
            }
            mFab.setBackgroundTintList(ColorStateList.valueOf(consumedColor));
        }
    }

    public void setIconResource(int consumedIconResource) {

        mFab.setImageResource(consumedIconResource);
    }

    public void setIconDrawable(Drawable consumedIconDrawable) {

        mFab.setImageDrawable(consumedIconDrawable);
    }

    public void setIconBitmap(Bitmap consumedIconBitmap)  {

        mFab.setImageBitmap(consumedIconBitmap);
    }

    public void setTitle(CharSequence title) {

        mTitle.setText(title);
    }
}
