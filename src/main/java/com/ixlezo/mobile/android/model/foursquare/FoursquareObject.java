/*
 * Shared id, creation time and user fields that other Foursquare models inherit.
 */
package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.annotations.SerializedName;

public class FoursquareObject {

	private static final String ID = "id";
	private static final String CREATED_AT = "createdAt";
	private static final String USER = "user";
	
	@SerializedName(ID)
	public String mId;
	
	@SerializedName(CREATED_AT)
	private long mCreatedAt;
	
	@SerializedName(USER)
	public FoursquareUser mUser;
	
	/**
	 * Returns createdAt times 1000, so 1500 gives 1500000.
	 */
	public long getCreatedAt() {
		return mCreatedAt * 1000l;
	}
}
