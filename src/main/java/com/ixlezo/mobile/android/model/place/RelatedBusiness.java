package com.ixlezo.mobile.android.model.place;

import com.google.gson.a.c;

/**
 * Read-only summary of a related business; only getters are exposed.
 */
public class RelatedBusiness {

	@c(a = "bid")
	private String mBusinessId;
	
	@c(a = "name")
	private String mName;
	
	/**
	 * Category icon and logo are integers, while the cover image is a URL string.
	 */
	@c(a = "category_icon")
	private int mCategoryIcon;
	
	@c(a = "logo_image")
	private int mLogoImage;
	
	@c(a = "cover_image_url")
	private String mCoverImageUrl;
	
	@c(a = "phrases")
	private String mPhrases;
	
	@c(a = "rating")
	private int mRating;

	public String getBusinessId() {
		return mBusinessId;
	}

	public int getCategoryIcon() {
		return mCategoryIcon;
	}

	public String getCoverImageUrl() {
		return mCoverImageUrl;
	}

	public int getLogoImage() {
		return mLogoImage;
	}

	public String getName() {
		return mName;
	}

	public String getPhrases() {
		return mPhrases;
	}

	public int getRating() {
		return mRating;
	}
	
}
