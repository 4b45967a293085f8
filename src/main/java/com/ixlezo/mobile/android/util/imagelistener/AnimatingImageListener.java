package com.ixlezo.mobile.android.util.imagelistener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Puts a loaded image into an image view and animates it in (a fade by default). An image that
 * comes at once from the cache is only animated when setAnimateWhenImmediate(true) was called. An
 * error or a pending load leaves the view as it is.
 */
public class AnimatingImageListener implements ImageLoader.ImageListener {

    protected final Context mContext;
    protected final ImageView mImageView;
    private int mAnimationResId = android.R.anim.fade_in;
    private boolean mAnimateWhenImmediate = false;

    public AnimatingImageListener(Context context, ImageView imageView) {
        mContext = context;
        mImageView = imageView;
    }

    public void setAnimationResId(int animationResId) {
        mAnimationResId = animationResId;
    }

    public void setAnimateWhenImmediate(boolean animateWhenImmediate) {
        mAnimateWhenImmediate = animateWhenImmediate;
    }

    /**
     * The drawable shown for the bitmap; subclasses shape it (round corners...).
     */
    protected Drawable getDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(mImageView.getResources(), bitmap);
    }

    /**
     * @param retrieved whether the bitmap had to be loaded (rather than coming at once from the
     *                  cache); only then is it animated, unless immediate ones are animated too
     */
    public void setBitmap(Bitmap bitmap, boolean retrieved) {
        mImageView.setImageDrawable(getDrawable(bitmap));
        if (retrieved || mAnimateWhenImmediate) {
            mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, mAnimationResId));
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            setBitmap(bitmap, !isImmediate);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
