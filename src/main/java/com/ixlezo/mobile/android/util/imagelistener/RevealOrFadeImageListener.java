/*
 * Volley image listener that hides its ImageView when built and shows it once a non-null bitmap
 * arrives. Responses that come over the network are animated in: a circular reveal on Lollipop and
 * newer, an alpha fade before that. Immediate (cached) responses just appear, unless
 * animateIfInstant(true) was called before the response. Errors do nothing.
 */
package com.ixlezo.mobile.android.util.imagelistener;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.util.LogEx;

public class RevealOrFadeImageListener implements ImageLoader.ImageListener {
    /**
     * When true, cached immediate bitmaps get the same animation as network ones; the setter
     * returns this so it can be chained onto the constructor.
     */
    private boolean mAnimateIfInstant = false;

    private ImageView mImageView;

    public RevealOrFadeImageListener(ImageView imageView) {
        mImageView = imageView;
        // Kept invisible until a bitmap is set, so the empty view never shows before the reveal or
        // fade.
        mImageView.setVisibility(View.INVISIBLE);
    }

    public RevealOrFadeImageListener animateIfInstant(boolean animateIfInstant) {
        mAnimateIfInstant = animateIfInstant;
        return this;
    }

    public void runForBitmap(Bitmap bitmap, boolean isImmediate) {
        // A null bitmap leaves the view invisible; a later call carrying the bitmap shows it.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            if (!isImmediate || mAnimateIfInstant) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //These are the center points used for starting/ending
                        // the reveal
                        int cx = mImageView.getWidth() / 2;
                        int cy = mImageView.getHeight() / 2;

                        // From the center, the longer side always reaches the corners: a 200x100
                        // view reveals from (100,50) out to radius 200, while its corners are
                        // about 112 away.
                        int endRadius = Math.max(mImageView.getWidth(), mImageView.getHeight());

                        //We create the reveal with the start and end radii
                        Animator anim = ViewAnimationUtils.createCircularReveal(mImageView, cx, cy, 0, endRadius);
                        mImageView.setVisibility(View.VISIBLE);
                        anim.start();
                    } else {
                        mImageView.setAlpha(0.0f);
                        mImageView.animate().alpha(1.0f).setDuration(300L).start();
                        mImageView.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    // Any failure while starting the animation is logged and the image is still
                    // made visible rather than left hidden.
                    LogEx.d("Exception in animation", e);
                    mImageView.setVisibility(View.VISIBLE);
                }
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        runForBitmap(response.getBitmap(), isImmediate);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
