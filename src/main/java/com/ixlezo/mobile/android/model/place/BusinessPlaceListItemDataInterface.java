/*
 * Adapts a Place to the list-row contract of PlaceListItemDataInterface. The id, name, category,
 * address, logo, distance, price and rating are read from the wrapped place. Every activity, like
 * and reply method returns a neutral value such as false, null, zero or an empty list, so a plain
 * business row shows no activity.
 */
package com.ixlezo.mobile.android.model.place;

import android.content.Context;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusinessPlaceListItemDataInterface implements PlaceListItemDataInterface {
	
	/**
	 * Never reassigned. A null place makes each delegating getter throw NullPointerException.
	 */
	private final Place mPlace;
	
	public BusinessPlaceListItemDataInterface(Place place) {
		super();
		this.mPlace = place;
	}

	@Override
	public String getBid() {
		return mPlace.getId();
	}

	@Override
	public String getName() {
		return mPlace.getName();
	}

	@Override
	public String getCategory() {
		return mPlace.getCategoryName();
	}

	@Override
	public String getAddress(Context context) {
		return mPlace.getFormattedAddressString(context);
	}

	@Override
	public String getAvatarUrl(Context context) {
		return mPlace.getLogoImageUrl(context);
	}

	@Override
	public double getDistanceMeters(LonLat currentLocation) {
		// The place's location computes the distance to the caller's position, so getLocation must
		// not return null.
		return mPlace.getLocation().getDistanceMeters(currentLocation);
	}

	@Override
	public boolean isLikeable() {
		return false;
	}

	@Override
	public boolean isLiked() {
		return false;
	}

	@Override
	public boolean hasActivity() {
		return false;
	}
	
	public String getActivityId() {
		return null;
	}

	@Override
	public CharSequence getActivityString(Context context) {
		return null;
	}

	@Override
	public User getActivityUser() {
		return null;
	}

	@Override
	public boolean isCommentable() {
		return false;
	}

	@Override
	public Date getActivityCreatedAt() {
		return null;
	}

	@Override
	public Date getActivityUpdatedAt() {
		return null;
	}

	@Override
	public List<String> getActivityImageUrls() {
		// Returns a fresh empty list on each call, not null, so callers can iterate without a
		// check.
		return new ArrayList<String>();
	}

	@Override
	public int getLikeCount() {
		return 0;
	}

	@Override
	public int getReplyCount() {
		return 0;
	}

	@Override
	public int getPrice() {
		return mPlace.mPrice;
	}

	@Override
	public String getPriceString() {
		return mPlace.getPriceString();
	}

	@Override
	public float getStarRating() {
		return mPlace.mFoursquareDerivedRating;
	}
}
