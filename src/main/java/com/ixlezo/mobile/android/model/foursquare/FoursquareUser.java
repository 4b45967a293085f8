package com.ixlezo.mobile.android.model.foursquare;

import android.content.Context;
import android.text.TextUtils;

import com.ixlezo.mobile.android.R;
import com.google.gson.annotations.SerializedName;

public class FoursquareUser {

	private static final String ID = "id";
	private static final String GENDER = "gender";	
	private static final String LAST_NAME = "lastName";	
	private static final String FIRST_NAME = "firstName";	
	private static final String PHOTO = "photo";	
	
	@SerializedName(ID)
	public String mId;
	
	@SerializedName(FIRST_NAME)
	public String mFirstName;
	
	@SerializedName(LAST_NAME)
	public String mLastName;
	
	@SerializedName(GENDER)
	public String mGender;
	
	@SerializedName(PHOTO)
	public FoursquarePhoto mPhoto;
	
	/**
	 * Always passes no context, so a full name is "first last" joined by one space.
	 */
	public String getName() {
		return getName(null);
	}

	/**
	 * If context passed, will attempt to pull formatted string. If context is null, will take a best guess at formatting
	 */
	private String getName(Context context) {
		// If the first name is empty, the last name is returned as is, even when it is null or
		// empty.
		if (TextUtils.isEmpty(mFirstName)) {
			return mLastName;
		}
		
		if (TextUtils.isEmpty(mLastName)) {
			return mFirstName;
		}
		
		if (context == null) {
			// Who knows what the formatting should be
			return String.format("%s %s", mFirstName, mLastName);
		}
		
		return context.getString(R.string.foursquare_user_name, mFirstName, mLastName);
	}
	
	/**
	 * Non-static inner class; an instance needs an enclosing FoursquareUser.
	 */
	public class Wrapper {
		
		@SerializedName("user")
		public FoursquareUser user;
		
		public Wrapper() {
			super();
		}
		
	}
}
