package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.util.imagelistener.AnimatingImageListener;

/**
 * Extended {@link ImageViewEx} which loads images from a url and handles their display
 */
public class SmartImageView extends ImageViewEx {

	//**************************************************************************
	//** Variables
	//**************************************************************************

	/** True to animate when the image is loaded right away, for when the view is reused */
	private boolean mAnimateWhenImmediate = false;

	/** True so this view becomes visible when the image is loaded */
	boolean mBecomeVisibleWhenLoaded = false;

	/** Placeholder image for when the image is loading/blank */
	private Drawable mPlaceholderDrawable = null;

	/** Image to use when the loading encounters an error */
	Drawable mFallbackDrawable = null;

	/** The container for handling the image request */
	ImageLoader.ImageContainer mImageLoadingContainer;

	//**************************************************************************
	//** Constructor
	//**************************************************************************

	public SmartImageView(Context context) {
		// No attributes are read here, so the placeholder and fallback stay null until they are
		// set in code.
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttrs(context, attrs, 0);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttrs(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	SmartImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttrs(context, attrs, defStyleAttr);
	}

	/**
	 * Applies the attributes
	 */
	private void applyAttrs(Context context, AttributeSet attrs, int defStyle) {
		// An undefined attribute gives null, which means no placeholder or no fallback.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartImageView, defStyle, 0);
		setPlaceholderDrawable(a.getDrawable(R.styleable.SmartImageView_placeholder));
		setFallbackDrawable(a.getDrawable(R.styleable.SmartImageView_fallback));
		a.recycle();
	}

	//**************************************************************************
	//** Set Image
	//**************************************************************************

	/**
	 * Set the placeholder drawable from a given drawable resource id
	 */
	public void setPlaceholderResource(int resId) {
		mPlaceholderDrawable = ContextCompat.getDrawable(getContext(), resId);
	}

	/**
	 * Set the fallback drawable from a given drawable resource id
	 */
	public void setFallbackResource(int resId) {
		mFallbackDrawable = ContextCompat.getDrawable(getContext(), resId);
	}


	/**
	 * Give this view a drawable to set as a placeholder while the image is loading
	 */
	public void setPlaceholderDrawable(Drawable drawable) {
		mPlaceholderDrawable = drawable;
	}

	/**
	 * Give this view a drawable to set if the given image fails to load
	 */
	public void setFallbackDrawable(Drawable drawable) {
		mFallbackDrawable = drawable;
	}

	/**
	 * @return True if this view will animate when an image is displayed immediately
	 * 	without animation
	 */
	public boolean shouldAnimateWhenImmediate() {
		return mAnimateWhenImmediate;
	}

	/**
	 * @param animate True briefly animates when an image is immediately displayed
	 * 	(instead of with animation)
	 */
	public void setAnimateWhenImmediate(boolean animate) {
		mAnimateWhenImmediate = animate;
	}

	/**
	 * @param appears If true this view becomes visible when the image loads
	 */
	public void setAppearsWhenLoaded(boolean appears) {
		mBecomeVisibleWhenLoaded = appears;
	}

	/**
	 * Sets the image resources but backs off from any image loading
	 */
	@Override
	public void setImageResource(int resId) {
		// The pending load container is dropped first, so an image set explicitly takes over from
		// setImageUrl.
		cancelImageLoading();
		super.setImageResource(resId);
	}

	/**
	 * Sets the image bitmap but backs off from any image loading
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		cancelImageLoading();
		super.setImageBitmap(bm);
	}

	/**
	 * Sets the image drawable but backs off from any image loading
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		cancelImageLoading();
		super.setImageDrawable(drawable);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 */
	public void setImageUrl(String url) {
		setImageUrl(url, null, 0, 0, false);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param fallbacks Alternate urls to load from
	 */
	public void setImageUrl(String url, String... fallbacks) {
		setImageUrl(url, null, 0, 0, false, fallbacks);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param animate True to animate when the image is loaded
	 */
	public void setImageUrl(String url, boolean animate) {
		setImageUrl(url, null, 0, 0, animate);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param animate True to animate when the image is loaded
	 * @param fallbacks Alternate urls to load from
	 */
	public void setImageUrl(String url, boolean animate, String... fallbacks) {
		setImageUrl(url, null, 0, 0, animate, fallbacks);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param width The maximum width to load/resize to
	 * @param height The maximum height to load/resize to
	 * @param animate True to animate when the image is loaded
	 */
	public void setImageUrl(String url, int width, int height, boolean animate) {
		setImageUrl(url, null, width, height, animate);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param listener Optional listener to also be called when the image finishes loading
	 */
	public void setImageUrl(String url, ImageLoader.ImageListener listener) {
		setImageUrl(url, listener, 0, 0, false);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param listener Optional listener to also be called when the image finishes loading
	 * @param size The maximum width and height to load/resize to
	 */
	public void setImageUrl(String url, ImageLoader.ImageListener listener, int size) {
		// size bounds both dimensions, so 200 gives a 200 x 200 limit.
		setImageUrl(url, listener, size, size, false);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param listener Optional listener to also be called when the image finishes loading
	 */
	public void setImageUrl(String url, ImageLoader.ImageListener listener, boolean animate) {
		setImageUrl(url, listener, 0, 0, animate);
	}

	/**
	 * Loads an image asynchronously from a given url and sets it when it's finished
	 * @param url The url to load from
	 * @param width The maximum width to load/resize to
	 * @param height The maximum height to load/resize to
	 * @param animate True to animate when the image is loaded
	 */
	public void setImageUrl(String url, final ImageLoader.ImageListener listener, int width, int height, final boolean animate, String... fallbacks) {
		// Any earlier request is backed off first, so only the latest url drives this view,
		// including when the view is reused.
		cancelImageLoading();

		// For a null or empty url, the fallback is shown and only the caller's listener gets an
		// error. No request is made and no animation runs.
		if (TextUtils.isEmpty(url)) {
			setImageDrawable(mFallbackDrawable);
			if (null != listener)
				listener.onErrorResponse(new VolleyError(new IllegalArgumentException("Url was empty")));
			return;
		}

		// setImageDrawable calls cancelImageLoading, so the placeholder must be set before the new
		// request is stored in mImageLoadingContainer. Set afterwards, it would cancel that
		// request.
		setImageDrawable(mPlaceholderDrawable);

		final VolleyManager.CustomImageLoader loader = VolleyManager.getInstance(getContext()).getImageLoader();
		// mAnimateWhenImmediate only has an effect through this listener, so it is ignored when
		// animate is false.
		final AnimatingImageListener animatedListener = animate ?
				new AnimatingImageListener(getContext(), this) : null;
		if (null != animatedListener)
			animatedListener.setAnimateWhenImmediate(mAnimateWhenImmediate);

		mImageLoadingContainer = loader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The field is cleared before any setImage call, because those setters call
				// cancelImageLoading and would otherwise act on the container that is delivering
				// this result.
				mImageLoadingContainer = null;
				setImageDrawable(mFallbackDrawable);
				if (animatedListener != null)
					animatedListener.onErrorResponse(error);
				if (listener != null)
					listener.onErrorResponse(error);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				mImageLoadingContainer = null;
				// An immediate response with a null getBitmap() keeps the placeholder and returns without
				// calling either listener.
				if (response.getBitmap() == null && isImmediate)
					return;
				if (response.getBitmap() != null) {
					// Visibility is only turned on when an image arrives, never when the fallback
					// is shown.
					if (mBecomeVisibleWhenLoaded) {
						setVisibility(View.VISIBLE);
					}
					if (animatedListener != null) {
						animatedListener.onResponse(response, isImmediate);
					} else {
						setImageBitmap(response.getBitmap());
					}
				} else {
					// A later response with a null getBitmap() shows the fallback, yet the caller's
					// listener still gets onResponse, not onErrorResponse.
					setImageDrawable(mFallbackDrawable);
				}
				if (listener != null)
					listener.onResponse(response, isImmediate);
			}
		}, width, height, fallbacks);


	}

	/**
	 * Backs off and cancels any asynchronous image loading that might be happening
	 */
	public void cancelImageLoading() {
		// When nothing is pending this does nothing. Nulling the field makes a second call do
		// nothing too.
		if ( null != mImageLoadingContainer ) {
			mImageLoadingContainer.cancelRequest();
			mImageLoadingContainer = null;
		}
	}
}
