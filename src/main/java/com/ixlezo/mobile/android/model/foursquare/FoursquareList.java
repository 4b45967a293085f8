/*
 * Gson model of a list with its text fields, counts, flags, collaborator and follower user lists,
 * and a nested page of list items. Each item can point back to lists, a tip, a venue, a note and a
 * photo, so lists and items nest inside each other. The id, creation time and user come from the
 * FoursquareObject base.
 */
package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoursquareList extends FoursquareObject {
	
	/**
	 * These constants hold the JSON keys, so each annotation below names its key in one place.
	 */
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String PHOTO = "photo";
	private static final String CANONICAL_URL = "canonicalUrl";
	private static final String COLLABORATORS = "collaborators";
	private static final String VENUE_COUNT = "venueCount";
	private static final String VISITED_COUNT = "visitedCount";
	private static final String COLLABORATIVE = "collaborative";
	private static final String EDITABLE = "editable";
	private static final String FOLLOWING = "following";
	private static final String FOLLOWERS = "followers";
	private static final String LIST_ITEMS = "listItems";
	
	@SerializedName(NAME)
	public String mName;
	
	@SerializedName(DESCRIPTION)
	public String mDescription;
	
	@SerializedName(PHOTO)
	public FoursquarePhoto mPhoto;
	
	@SerializedName(COLLABORATORS)
	public FoursquareUserList mCollaborators;
	
	@SerializedName(VENUE_COUNT)
	public int mVenueCount;
	
	@SerializedName(VISITED_COUNT)
	public int mVisitedCount;
	
	@SerializedName(COLLABORATIVE)
	public boolean mCollaborative;
	
	@SerializedName(EDITABLE)
	public boolean mIsEditable;
	
	@SerializedName(FOLLOWING)
	public boolean mFollowing;
	
	@SerializedName(CANONICAL_URL)
	public String mCanonicalUrl;
	
	@SerializedName(FOLLOWERS)
	public FoursquareUserList mFollowers;
	
	@SerializedName(LIST_ITEMS)
	public FoursquareListItems mListItems;

	/**
	 * This is a non-static inner class, so each instance belongs to an enclosing FoursquareList.
	 * Its count and items are read from the listItems object.
	 */
	public class FoursquareListItems {
		
		@SerializedName("count")
		public int mCount;
		
		@SerializedName("items")
		public List<FoursquareListItem> mItems;
		
		public FoursquareListItems() {
			super();
		}
	}
	
	/**
	 * One entry of a list. Any of tip, venue, note or photo stays null when its key is absent from
	 * the JSON.
	 */
	public class FoursquareListItem extends FoursquareObject {
		
		private static final String LISTED = "listed";
		private static final String TIP = "tip";
		private static final String VENUE = "venue";
		private static final String NOTE = "note";
		private static final String PHOTO = "photo";
		
		/**
		 * These are the lists this entry appears in, which nests FoursquareList inside its own
		 * item type.
		 */
		@SerializedName(LISTED)
		public List<FoursquareList> mListed;
		
		@SerializedName(TIP)
		public FoursquareTip mTip;
		
		@SerializedName(VENUE)
		public FoursquareVenue mVenue;
		
		@SerializedName(NOTE)
		public String mNote;
		
		@SerializedName(PHOTO)
		public FoursquarePhoto mPhoto;

		public FoursquareListItem() {
			super();
		}
		
	}
}
