/*
 * The contract a place list row reads from: identity and address, counts, price and rating,
 * distance, like state, and an optional activity with its text, user, images and timestamps.
 * Business rows and collection-marker rows implement it.
 */
package com.ixlezo.mobile.android.model.place;

import android.content.Context;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.model.User;

import java.util.Date;
import java.util.List;

public interface PlaceListItemDataInterface {
	
	public String getBid();
	public String getName();
	public String getCategory();
	/**
	 * Address and avatar take a Context, which the business implementation passes to Place for
	 * formatting.
	 */
	public String getAddress(Context context);
	public String getAvatarUrl(Context context);
	
	public int getLikeCount();
	public int getReplyCount();
	
	public int getPrice();
	public String getPriceString();
	public float getStarRating();
	
	public double getDistanceMeters(LonLat currentLocation);
	
	/** Whether or not this object can get liked remotely */
	public boolean isLikeable();
	/** Whether or not this object is liked by the current user */
	public boolean isLiked();
	
	public boolean hasActivity();
	public String getActivityId();
	public CharSequence getActivityString(Context context);
	public User getActivityUser();
	public List<String> getActivityImageUrls();
	
	public boolean isCommentable();
	
	public Date getActivityCreatedAt();
	public Date getActivityUpdatedAt();

}
