/*
 * Builds image URLs for a photo by putting a size segment between the stored prefix and suffix.
 * The size comes from explicit arguments, from the photo's own width and height, or from a view's
 * size. The last fallback is 100x100.
 */
package com.ixlezo.mobile.android.model.foursquare;

import android.view.View;

import com.google.gson.annotations.SerializedName;

public class FoursquarePhoto extends FoursquareObject {

	private static final String PREFIX = "prefix";
	private static final String SUFFIX = "suffix";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String VISIBILITY = "visibility";
	private static final String SOURCE = "source";
	
	@SerializedName(PREFIX)
	private String mPrefix;
	
	@SerializedName(SUFFIX)
	private String mSuffix;
	
	@SerializedName(WIDTH)
	private int mWidth;
	
	@SerializedName(HEIGHT)
	private int mHeight;
	
	@SerializedName(VISIBILITY)
	public String mVisibility;
	
	@SerializedName(SOURCE)
	private Source mSource;
	

	public String getPhotoUrl() {
		// Uses the stored size when either side is positive and asks for 100x100 otherwise. For
		// example, width 300 and height 0 gives prefix + width300 + suffix.
		return mWidth > 0 || mHeight > 0 ? getPhotoUrl(mWidth, mHeight) : getPhotoUrl(100, 100);
	}
	
	public String getPhotoUrl(int dimension) {
		return mPrefix + 'c' + 'a' + 'p' + dimension + mSuffix;
	}
	
	/**
	 * Builds the photo URL from prefix and suffix with the requested size in between.
	 */
	public String getPhotoUrl(int width, int height) {
		if (width > 0 && height > 0) {
			return mPrefix + width + 'x' + height + mSuffix;
		}
		
		// When both sides are unset, this falls back to the stored size or to 100x100. The
		// recursion ends because the no-argument form only passes back a positive side or 100,
		// 100.
		if (width < 1 && height < 1) {
			return getPhotoUrl();
		}
		
		if (width > 0) {
			// User only requested a specific width
			return mPrefix + "width" + width + mSuffix;
		}
		
		return mPrefix + "height" + height + mSuffix;
	}
	
	public String getTip() {
		return null;
	}
	
	public String getPhotoUrlFittingView(View view) {
		// Starts from the stored size. A view's current size wins, then its measured size, so a
		// view that is measured but not yet laid out still fits.
		int width = mWidth;
		int height = mHeight;
		if (view != null) {
			if (view.getWidth() > 0) {
				width = view.getWidth();
			}
			else if (view.getMeasuredWidth() > 0) {
				width = view.getMeasuredWidth();
			}
			if (view.getHeight() > 0) {
				height = view.getHeight();
			}
			else if (view.getMeasuredHeight() > 0) {
				height = view.getMeasuredHeight();
			}
		}
		return getPhotoUrl(width, height);
	}
	
	public Source getSource() {
		return mSource;
	}
	
	public static class Source {
		
		public static final String NAME = "name";
		public static final String URL = "url";
		
		@SerializedName(NAME)
		public String mName;
		
		@SerializedName(URL)
		public String mUrl;
		
	}
	
}
