/*
 * Gson model of a user collection, holding the items array and its count.
 */
package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoursquareUserList {
	
	@SerializedName("items")
	public List<FoursquareUser> mItems;
	
	@SerializedName("count")
	public int mCount;
	
}
