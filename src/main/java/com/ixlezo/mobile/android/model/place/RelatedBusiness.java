/*
 * Read-only Gson model of a business related to a place. Getters expose its id, name, images,
 * phrases and rating.
 */
package com.ixlezo.mobile.android.model.place;

import com.google.gson.annotations.SerializedName;

public class RelatedBusiness {

	@SerializedName("bid")
	private String mBusinessId;
	
	@SerializedName("name")
	private String mName;
	
	/**
	 * The category icon and logo image are parsed as ints, unlike the string cover_image_url.
	 */
	@SerializedName("category_icon")
	private int mCategoryIcon;
	
	@SerializedName("logo_image")
	private int mLogoImage;
	
	@SerializedName("cover_image_url")
	private String mCoverImageUrl;
	
	@SerializedName("phrases")
	private String mPhrases;
	
	/**
	 * The rating is an int here, while list rows report a float star rating.
	 */
	@SerializedName("rating")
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
