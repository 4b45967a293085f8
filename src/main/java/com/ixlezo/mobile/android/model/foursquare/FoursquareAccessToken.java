/*
 * Holds the access token string read from the JSON key access_token.
 */
package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.annotations.SerializedName;

public class FoursquareAccessToken {
	@SerializedName("access_token")
	public String mAccessToken;
}
