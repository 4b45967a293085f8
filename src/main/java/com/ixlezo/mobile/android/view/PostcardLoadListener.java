/*
 * Receives the result of the drawer's postcard image request and sets the bitmap, wrapped as a
 * selectable drawable, on the drawer's postcard view. Errors are ignored, so the view keeps
 * whatever image it already shows.
 */
package com.ixlezo.mobile.android.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.util.GraphicsUtils;

class PostcardLoadListener implements ImageLoader.ImageListener {
    final LeftDrawerView drawer;

    PostcardLoadListener(LeftDrawerView drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        // A response without a bitmap is skipped; the loader calls again once the image arrives.
        if (container.getBitmap() == null) {
            return;
        }
        Drawable postcardDrawable = new BitmapDrawable(drawer.getContext().getResources(), container.getBitmap());

        drawer.mUserPostcard.setImageDrawable(GraphicsUtils.getSelectableDrawable(drawer.getContext(), postcardDrawable));
    }
}
