package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.a.c;

/**
 * Tip text with id, creation time and author inherited; its URL key is canonical_url, in snake
 * case.
 */
public class FoursquareTip extends FoursquareObject {
	
	private static final String CANONICAL_URL = "canonical_url";
	private static final String TEXT = "text";
	private static final String TYPE = "type";
	private static final String LOG_VIEW = "logView";
	
	@c(a = CANONICAL_URL)
	public String mCanonicalUrl;
	
	@c(a = TEXT)
	public String mText;
	
	@c(a = TYPE)
	public String mType;
	
	@c(a = LOG_VIEW)
	public boolean mLogView;

}
