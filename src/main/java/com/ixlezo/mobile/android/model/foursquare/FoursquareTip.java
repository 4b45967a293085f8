/*
 * Gson model of a tip with its text, type, link and view-logging flag, plus the id, time and user
 * inherited from FoursquareObject.
 */
package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.annotations.SerializedName;

public class FoursquareTip extends FoursquareObject {
	
	private static final String CANONICAL_URL = "canonical_url";
	private static final String TEXT = "text";
	private static final String TYPE = "type";
	private static final String LOG_VIEW = "logView";
	
	@SerializedName(CANONICAL_URL)
	public String mCanonicalUrl;
	
	@SerializedName(TEXT)
	public String mText;
	
	@SerializedName(TYPE)
	public String mType;
	
	@SerializedName(LOG_VIEW)
	public boolean mLogView;

}
