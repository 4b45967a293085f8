package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.annotations.SerializedName;

/**
 * A Foursquare venue, as a list item or a venue response holds it.
 */
public class FoursquareVenue {

	private static final String ID = "id";
	private static final String NAME = "name";

	@SerializedName(ID)
	public String mId;

	@SerializedName(NAME)
	public String mName;

	/**
	 * The "response" of a venue request.
	 */
	public class Wrapper {

		@SerializedName("venue")
		public FoursquareVenue venue;

		public Wrapper() {
			super();
		}

	}
}
