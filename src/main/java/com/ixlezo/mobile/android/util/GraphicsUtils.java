package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;

/**
 * Drawable and bitmap helpers: round avatars, rounded corners, touch feedback on images and
 * views, sampled decoding.
 */
public class GraphicsUtils {

    private GraphicsUtils() {}

    public static RoundedBitmapDrawable createCircularBitmapDrawable(Resources res, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(res, bitmap);
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * The drawable resource scaled to size x size pixels, as a circle.
     */
    public static RoundedBitmapDrawable createCircularBitmapDrawable(Resources res, int drawableResId, int size) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableResId);
        return createCircularBitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, size, size, true));
    }

    /**
     * A copy of the bitmap with its corners rounded by radius pixels; getBitmap() of the result
     * is the rounded copy.
     */
    public static BitmapDrawable createCornerRadiusDrawable(Resources res, Bitmap bitmap, float radius) {
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return new BitmapDrawable(res, rounded);
    }

    /**
     * Decodes the image file the uri points at, sampled down by a power of two so that it is
     * still at least reqWidth x reqHeight. Null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while ((options.outWidth / (sampleSize * 2)) >= reqWidth && (options.outHeight / (sampleSize * 2)) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Drawable getSelectableDrawable(Context context, int drawableResId) {
        return getSelectableDrawable(context, ContextCompat.getDrawable(context, drawableResId));
    }

    /**
     * The drawable with the theme's selectable item background over it, so that it shows the
     * pressed and focused states of the view holding it.
     */
    public static Drawable getSelectableDrawable(Context context, Drawable drawable) {
        Drawable selectable = ContextCompat.getDrawable(context, CommonUtils.getSelectableItemBackground(context));
        return new LayerDrawable(new Drawable[]{drawable, selectable});
    }

    /**
     * Gives the view the theme's selectable item background (touch feedback), over the background
     * it already has.
     */
    public static void setSelectableItemBackground(View view) {
        Context context = view.getContext();
        Drawable selectable = ContextCompat.getDrawable(context, CommonUtils.getSelectableItemBackground(context));
        Drawable background = view.getBackground();
        view.setBackground(background == null ? selectable : new LayerDrawable(new Drawable[]{background, selectable}));
    }
}
