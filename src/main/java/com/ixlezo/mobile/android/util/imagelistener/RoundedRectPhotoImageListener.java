/*
 * Supplies the drawable for an AnimatingImageListener: the loaded bitmap wrapped with rounded
 * corners, with the corner radius read from a dimension resource through the image view's
 * resources.
 */
package com.ixlezo.mobile.android.util.imagelistener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.ixlezo.mobile.android.R;

public class RoundedRectPhotoImageListener extends AnimatingImageListener {
    public RoundedRectPhotoImageListener(Context context, ImageView imageView) {
        super(context, imageView);
    }

    @Override
    protected Drawable getDrawable(Bitmap bitmap) {
        Drawable drawable;

        // With no bitmap, no drawable is built and null is returned.
        if (bitmap == null) {
            drawable = null;
        } else {
            RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(mImageView.getResources(), bitmap);
            // getDimension returns pixels, which setCornerRadius expects, so the corner scales
            // with screen density.
            roundedDrawable.setCornerRadius(mImageView.getResources().getDimension(R.dimen.rounded_square_corner_radius));
            drawable = roundedDrawable;
        }

        return drawable;
    }
}
