package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.a.c;

import java.util.List;

/**
 * count is stored separately and is not derived from items.
 */
public class FoursquareUserList {
	
	@c(a = "items")
	public List<FoursquareUser> mItems;
	
	@c(a = "count")
	public int mCount;
	
}
