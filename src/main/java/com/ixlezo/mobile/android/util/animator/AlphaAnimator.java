package com.ixlezo.mobile.android.util.animator;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Fades an image view from one alpha to another, in the platform's short animation time.
 */
public class AlphaAnimator {

    private final ObjectAnimator mAnimator;

    public AlphaAnimator(ImageView view, float fromAlpha, float toAlpha) {
        mAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);
        mAnimator.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public void start() {
        mAnimator.start();
    }
}
