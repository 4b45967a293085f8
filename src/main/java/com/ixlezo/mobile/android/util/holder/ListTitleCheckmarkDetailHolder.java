/*
 * Holds the views of one list row inflated from list_title_detail_checkmark: a title, a subtitle,
 * an image inside a wrapper frame, and an icon whose selected state can be read and set. The
 * constructor looks each view up by id once and hides the subtitle and image wrapper, so a new row
 * shows only title and icon until content is set. Text setters hide their view for null or empty
 * text, and most image setters show or hide the wrapper along with the image. URL loads meet in
 * one private overload that supplies a default listener drawing the result as a circle.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class ListTitleCheckmarkDetailHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;
    private final TextView mSubtitleView;
    private final SmartImageView mImageView;
    private final ImageView mIconView;
    private final FrameLayout mImageWrapper;

    /**
     * Inflates with parent given but not attached, because RecyclerView attaches item views
     * itself.
     */
    public static ListTitleCheckmarkDetailHolder create(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_title_detail_checkmark, parent, false);
        return new ListTitleCheckmarkDetailHolder(v);
    }

    private ListTitleCheckmarkDetailHolder(View itemView) {
        super(itemView);

        mTitleView = (TextView) itemView.findViewById(R.id.title);
        mSubtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        mImageView = (SmartImageView) itemView.findViewById(R.id.image);
        mIconView = (ImageView) itemView.findViewById(R.id.icon);
        mImageWrapper = (FrameLayout) itemView.findViewById(R.id.image_wrapper);

        // Rows start with subtitle and image hidden; setSubtitleText and the image setters make
        // them visible again.
        mSubtitleView.setVisibility(View.GONE);
        mImageWrapper.setVisibility(View.GONE);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSubtitleView() {
        return mSubtitleView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setTitleTextSize(int size) {
        mTitleView.setTextSize(size);
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setSubtitleTextSize(int size) {
        mSubtitleView.setTextSize(size);
    }

    public void setSubtitleTextColor(int color) {
        mSubtitleView.setTextColor(color);
    }

    /* Image Methods */

    public void setImageVisibility(int visibility) {
        // Acts on the wrapper, not the image view, so the frame around the image is hidden or
        // shown with it.
        mImageWrapper.setVisibility(visibility);
    }

    /**
     * Any pending URL load is cancelled first so its result cannot replace this resource later;
     * the wrapper is shown whatever the id.
     */
    public void setImageResource(int resource) {
        cancelImageLoading();
        mImageView.setImageResource(resource);
        mImageWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * A null bitmap hides the wrapper, which is how removeImage clears the row's image.
     */
    private void setImageBitmap(Bitmap bmp) {
        cancelImageLoading();
        mImageView.setImageBitmap(bmp);
        if(bmp == null)
            mImageWrapper.setVisibility(View.GONE);
        else
            mImageWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The default URL listener calls this with the circular drawable; null hides the wrapper and
     * anything else shows it.
     */
    final void setImageDrawable(Drawable d) {
        cancelImageLoading();
        mImageView.setImageDrawable(d);
        if(d == null)
            mImageWrapper.setVisibility(View.GONE);
        else
            mImageWrapper.setVisibility(View.VISIBLE);
    }

    /** Sets the underlying image to be in a circular shape by default, default maxWidth/maxHeight */
    public void setImageUrl(String url) {
        // Passes a null listener so the private overload installs the circular default with no
        // scaling and no animation.
        setImageUrl(url, null);
    }

    /** Sets the underlying image to be in a circular shape by default, default maxWidth/maxHeight */
    public void setImageUrl(String url, boolean animate) {
        setImageUrl(url, null, 0, 0, animate);
    }

    /** Sets the underlying image to be in a circular shape by default, default maxWidth/maxHeight */
    private void setImageUrl(String url, ImageLoader.ImageListener listener) {
        setImageUrl(url, listener, 0, 0, false);
    }

    /** Sets the underlying image to be in a circular shape by default, using dimen as both width and height */
    public void setImageUrl(String url, ImageLoader.ImageListener listener, int dimen) {
        // The default circular listener applies only when listener is null; for example
        // setImageUrl(url, null, 48) scales the loaded bitmap to 48x48 before rounding it.
        setImageUrl(url, listener, dimen, dimen, false);
    }

    /** Sets the underlying image to be in a circular shape by default, default maxWidth/maxHeight */
    public void setImageUrl(String url, ImageLoader.ImageListener listener, boolean animate) {
        setImageUrl(url, listener, 0, 0, animate);
    }
    /** Sets the underlying image to be in a circular shape by default, scaled to width/height when both are set */
    private void setImageUrl(String url, final ImageLoader.ImageListener listener, final int width, final int height, boolean animate, String... tags) {
        // A caller's listener replaces the default entirely, so that listener then decides how the
        // bitmap is shown and whether the wrapper appears.
        ImageLoader.ImageListener resolvedListener = listener;
        if (listener == null) {
            resolvedListener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call back with no bitmap, such as the immediate call before the
                    // image is cached; such responses are skipped and the current image stays.
                    if (response.getBitmap() != null) {
                        Bitmap original = response.getBitmap();
                        Bitmap toUse;
                        // Scaling needs both sides: width 64 with height 0 keeps the original
                        // bitmap, while 64 and 64 produce a 64x64 copy.
                        if (width != 0 && height != 0) {
                            toUse = Bitmap.createScaledBitmap(response.getBitmap(), width, height, true);
                        }
                        else
                            toUse = original;

                        // Goes through setImageDrawable so the wrapper becomes visible once the
                        // circular drawable is ready.
                        setImageDrawable(GraphicsUtils.createCircularBitmapDrawable(ListTitleCheckmarkDetailHolder.this.itemView.getContext().getResources(), toUse));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
        }

        // The url, chosen listener, size, animate flag and tags are handed to SmartImageView,
        // which runs the load.
        mImageView.setImageUrl(url, resolvedListener, width, height, animate, tags);
    }

    /* Icon Method*/
    public void setIconVisibility(int visibility) {
        mIconView.setVisibility(visibility);
    }

    public boolean isIconSelected() {
        return mIconView.isSelected();
    }

    /** Convenience method to set the icon's selected state */
    public void setIconSelected(boolean selected) {
        mIconView.setSelected(selected);
    }

    /* Title Methods */

    public CharSequence getTitleText() {
        return mTitleView.getText();
    }

    /**
     * Null or empty text hides the title so it takes no space; any non-empty text, even a single
     * space, shows it.
     */
    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
        if(text == null || text.length() == 0)
            mTitleView.setVisibility(View.GONE);
        else
            mTitleView.setVisibility(View.VISIBLE);
    }

    /* Subtitle Methods */

    public CharSequence getSubtitleText() {
        return mSubtitleView.getText();
    }

    public void setSubtitleText(CharSequence text) {
        mSubtitleView.setText(text);
        // Same rule as the title: null or empty hides the subtitle, which the constructor also
        // starts hidden.
        if(text == null || text.length() == 0)
            mSubtitleView.setVisibility(View.GONE);
        else
            mSubtitleView.setVisibility(View.VISIBLE);
    }


    /** Cancels pending image loading */
    private void cancelImageLoading() {
        mImageView.cancelImageLoading();
    }

    public void setIconOnClickListener(View.OnClickListener listener) {
        // The listener goes on the icon view itself, so only taps on the icon reach it.
        mIconView.setOnClickListener(listener);
    }
    public void setImageOnClickListener(View.OnClickListener listener) {
        mImageView.setOnClickListener(listener);
    }
    public void removeImage() {
        // Clearing through a null bitmap also cancels any pending load and hides the wrapper.
        this.setImageBitmap(null);
    }
}
