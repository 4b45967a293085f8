/*
 * Holds one QuickfilterButton as a RecyclerView row and forwards each setter straight to it.
 * create inflates the button layout; callers then style the button through the holder's color,
 * icon and title setters.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.QuickfilterButton;

public class QuickfilterHolder extends RecyclerView.ViewHolder {

    QuickfilterButton mView;

    /**
     * The parent is passed for layout params only (attachToRoot is false), so the RecyclerView
     * does the attaching. The cast needs the layout's root to be a QuickfilterButton, or it throws
     * ClassCastException.
     */
    public static QuickfilterHolder create(Context context, ViewGroup parent) {
        QuickfilterButton view = (QuickfilterButton) LayoutInflater.from(context)
                .inflate(R.layout.view_quickfilter_button, parent, false);
        return new QuickfilterHolder(view);
    }

    public QuickfilterHolder(QuickfilterButton itemView) {
        super(itemView);
        mView = itemView;
        ButterKnife.bind(this, itemView);
    }


    /**
     * The alwaysReset flag is passed through unchanged, and its effect lies in QuickfilterButton.
     */
    public void setColorResource(@ColorRes int newColor, boolean alwaysReset) {
        mView.setColorResource(newColor, alwaysReset);
    }

    public void setColor(int newColor, boolean alwaysReset) {
        mView.setColor(newColor, alwaysReset);
    }

    public void setIconResource(@DrawableRes int resourceId) {
        mView.setIconResource(resourceId);
    }

    public void setIconDrawable(Drawable drawable) {
        mView.setIconDrawable(drawable);
    }

    public void setIconBitmap(Bitmap bitmap) {
        mView.setIconBitmap(bitmap);
    }

    public void setTitle(CharSequence title) {
        mView.setTitle(title);
    }
}
