/*
 * Holds one list row with title, subtitle, an image in a wrapper and an icon in a touchable
 * wrapper; ButterKnife fills the annotated fields in the constructor, after which subtitle, image
 * wrapper and icon wrapper start hidden. Text setters hide their view for null or empty text, and
 * most image and icon setters show or hide their wrapper along with the content. Image URL loads
 * meet in one overload that, with no listener given, scales and rounds the bitmap into a circle;
 * icon URL loads meet in a private overload with no default listener. setPlace combines these to
 * fill a row from a Place.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class ListTitleDetailHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.title)
    protected TextView mTitleView;

    @Bind(R.id.subtitle)
    protected TextView mSubtitleView;

    @Bind(R.id.image)
    protected SmartImageView mImageView;

    @Bind(R.id.icon)
    protected SmartImageView mIconView;

    @Bind(R.id.image_wrapper)
    protected ViewGroup mImageWrapper;

    @Bind(R.id.touch_wrapper_icon)
    protected ViewGroup mIconTouchWrapper;

    /**
     * The extra view setIconView last added to the icon wrapper, kept so the next call can remove
     * it before adding another.
     */
    private View mIconSubview;

    public static ListTitleDetailHolder create(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_title_detail, parent, false);
        return new ListTitleDetailHolder(v);
    }

    public ListTitleDetailHolder(View itemView) {
        super(itemView);
        // Binding must come before the visibility calls below, which use the bound fields; a
        // layout missing any bound id fails here.
        ButterKnife.bind(this, itemView);

        mSubtitleView.setVisibility(View.GONE);
        mImageWrapper.setVisibility(View.GONE);
        mIconTouchWrapper.setVisibility(View.GONE);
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

    public void setIconView(View view) {
        // Clearing the icon bitmap first hides the wrapper, so it ends visible only when a new
        // view is added below.
        setIconBitmap(null);
        // Removes the previously added view so added views do not pile up across calls.
        if(mIconSubview != null)
            mIconTouchWrapper.removeView(mIconSubview);

        if(view != null) {
            mIconSubview = view;
            mIconTouchWrapper.addView(mIconSubview);
            mIconTouchWrapper.setVisibility(View.VISIBLE);
        }
        else {
            mIconTouchWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * A null bitmap hides the icon wrapper; removeIcon and setIconView rely on this to clear the
     * icon.
     */
    public void setIconBitmap(Bitmap bmp) {
        mIconView.setImageBitmap(bmp);
        if(bmp == null)
            mIconTouchWrapper.setVisibility(View.GONE);
        else
            mIconTouchWrapper.setVisibility(View.VISIBLE);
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
        // Unlike the other image setters, this targets the image view itself and leaves the
        // wrapper's visibility as it is.
        mImageView.setVisibility(visibility);
    }

    public void setImageResource(int resource) {
        // Cancelling first keeps a pending URL load from replacing this resource; the wrapper is
        // then shown whatever the id.
        cancelImageLoading();
        mImageView.setImageResource(resource);
        mImageWrapper.setVisibility(View.VISIBLE);
    }

    public void cancelImageLoading() {
        mImageView.cancelImageLoading();
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    private void setImageUrl(String url, ImageLoader.ImageListener listener) {
        setImageUrl(url, listener, 0, 0, false);
    }

    /**
     * The wrapper is shown so the placeholder is visible before any URL load completes.
     */
    public void setImagePlaceholder(Drawable drawable) {
        mImageView.setPlaceholderDrawable(drawable);
        mImageWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the fallback on the image view; unlike the placeholder it leaves the wrapper's
     * visibility alone.
     */
    public void setImageFallback(Drawable drawable) {
        mImageView.setFallbackDrawable(drawable);
    }

    /**
     * Public so callers such as setPlace can pass their own listener and size; a null listener
     * installs the circular default below.
     */
    public void setImageUrl(String url, final ImageLoader.ImageListener listener, final int width, final int height, boolean animate, String... tags) {
        ImageLoader.ImageListener resolvedListener = listener;
        if (listener == null) {
            resolvedListener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call back with no bitmap, such as the immediate call before the
                    // image is cached; such responses are skipped.
                    if (response.getBitmap() != null) {
                        Bitmap original = response.getBitmap();
                        Bitmap toUse;
                        // Scaling needs both sides: 64 and 0 keep the original bitmap, while 64
                        // and 64 give a 64x64 copy.
                        if (width != 0 && height != 0) {
                            toUse = Bitmap.createScaledBitmap(response.getBitmap(), width, height, true);
                        }
                        else
                            toUse = original;

                        // Goes through setImageDrawable so the wrapper becomes visible once the
                        // circular drawable is ready.
                        setImageDrawable(GraphicsUtils.createCircularBitmapDrawable(ListTitleDetailHolder.this.itemView.getContext().getResources(), toUse));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            };
        }

        mImageView.setImageUrl(url, resolvedListener, width, height, animate, tags);
    }

    /**
     * The default listener lands here; null hides the wrapper, anything else shows it.
     */
    public void setImageDrawable(Drawable drawable) {
        cancelImageLoading();
        mImageView.setImageDrawable(drawable);
        if(drawable == null)
            mImageWrapper.setVisibility(View.GONE);
        else
            mImageWrapper.setVisibility(View.VISIBLE);
    }

    /** Sets the underlying image to be in a circular shape by default, default maxWidth/maxHeight */
    public void setImageUrl(String url, boolean animate) {
        setImageUrl(url, null, 0, 0, animate);
    }

    /** Sets the underlying image to be in a circular shape by default, using dimen as both width and height */
    void setImageUrl(String url, ImageLoader.ImageListener listener, int dimen) {
        // Package-private; for example setImageUrl(url, null, 48) scales to 48x48 before the
        // default listener rounds the bitmap.
        setImageUrl(url, listener, dimen, dimen, false);
    }

    /** Sets the underlying image to be in a circular shape by default, default maxWidth/maxHeight */
    public void setImageUrl(String url, ImageLoader.ImageListener listener, boolean animate) {
        setImageUrl(url, listener, 0, 0, animate);
    }

    /* Icon Method*/
    public void setIconVisibility(int visibility) {
        // Changes only the icon view; the touch wrapper's visibility, set by the icon setters, is
        // untouched.
        mIconView.setVisibility(visibility);
    }

    /**
     * Shows the wrapper whatever the id, unlike setIconDrawable, which hides it for null.
     */
    public void setIconResource(int res) {
        mIconView.setImageResource(res);
        mIconTouchWrapper.setVisibility(View.VISIBLE);
    }

    public void setIconDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        if(drawable == null)
            mIconTouchWrapper.setVisibility(View.GONE);
        else
            mIconTouchWrapper.setVisibility(View.VISIBLE);
    }

    public void setIconUrl(String url) {
        setIconUrl(url, null, 0, 0, false);
    }

    /**
     * Every public setIconUrl overload ends here. Unlike setImageUrl there is no default listener;
     * the wrapper is shown so the loaded icon can appear.
     */
    private void setIconUrl(String url, ImageLoader.ImageListener listener, int width, int height, boolean animate, String... tags) {
        mIconView.setImageUrl(url, listener, width, height, animate, tags);
        mIconTouchWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Tags go through to SmartImageView with no listener, no size and no animation.
     */
    public void setIconUrl(String url, String... tags) {
        setIconUrl(url, null, 0, 0, false, tags);
    }

    public void setIconUrl(String url, boolean animate) {
        setIconUrl(url, null, 0, 0, animate);
    }

    public void setIconUrl(String url, ImageLoader.ImageListener listener) {
        setIconUrl(url, listener, 0, 0, false);
    }

    public void setIconUrl(String url, ImageLoader.ImageListener listener, int dimen) {
        setIconUrl(url, listener, dimen, dimen, false);
    }

    public void setIconUrl(String url, ImageLoader.ImageListener listener, boolean animate) {
        setIconUrl(url, listener, 0, 0, animate);
    }

    public CharSequence getTitleText() {
        return mTitleView.getText();
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
        if(text == null || text.length() == 0)
            mTitleView.setVisibility(View.GONE);
        else
            mTitleView.setVisibility(View.VISIBLE);
    }

    public CharSequence getSubtitleText() {
        return mSubtitleView.getText();
    }

    public void setSubtitleText(CharSequence text) {
        mSubtitleView.setText(text);
        if(text == null || text.length() == 0)
            mSubtitleView.setVisibility(View.GONE);
        else
            mSubtitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels only the icon's load; image loads are cancelled separately by cancelImageLoading.
     */
    public void cancelIconLoading() {
        mIconView.cancelImageLoading();
    }

    public void setIconOnClickListener(View.OnClickListener listener) {
        // The listener goes on the touch wrapper, so taps anywhere in it, including on a view
        // added by setIconView, reach it.
        mIconTouchWrapper.setOnClickListener(listener);
    }
    public void setImageOnClickListener(View.OnClickListener listener) {
        mImageView.setOnClickListener(listener);
    }
    public void removeImage() {
        // Goes through setImageBitmap(null), which cancels any pending load and hides the image
        // wrapper.
        this.setImageBitmap(null);
    }

    private void setImageBitmap(Bitmap bmp) {
        cancelImageLoading();
        mImageView.setImageBitmap(bmp);
        if(bmp == null)
            mImageWrapper.setVisibility(View.GONE);
        else
            mImageWrapper.setVisibility(View.VISIBLE);
    }

    public void removeIcon() {
        this.setIconBitmap(null);
    }

    public void setPlace(Place place) {
        // The title view's context supplies resources for the logo URL, address formatting and the
        // listener.
        final Context context = this.getTitleView().getContext();
        // Puts the grey rounded drawable in place and cancels any earlier load before the logo
        // request starts.
        this.setImageResource(R.drawable.rounded_corner_grey);

        // Uses a RoundedRectPhotoImageListener instead of the circular default, with no scaling
        // (0, 0) and animation on.
        this.setImageUrl(place.getLogoImageUrl(context), new RoundedRectPhotoImageListener(context, this.getImageView()),
                0, 0, true);

        // An empty name or address hides the matching text view through the text setters.
        this.setTitleText(place.getName());
        this.setSubtitleText(place.getFormattedAddressString(context));
    }
}
