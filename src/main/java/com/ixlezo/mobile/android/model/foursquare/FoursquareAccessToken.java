package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.a.c;

/**
 * Holds only the access token string; no other fields are kept.
 */
public class FoursquareAccessToken {
	@c(a = "access_token")
	public String mAccessToken;
}
