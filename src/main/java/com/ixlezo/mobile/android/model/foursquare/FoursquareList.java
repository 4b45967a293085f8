package com.ixlezo.mobile.android.model.foursquare;

import com.google.gson.a.c;

import java.util.List;

/**
 * A list with its metadata, collaborators, followers and entries; id, creation time and owner come
 * from FoursquareObject.
 */
public class FoursquareList extends FoursquareObject {
	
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
	
	@c(a = NAME)
	public String mName;
	
	@c(a = DESCRIPTION)
	public String mDescription;
	
	@c(a = PHOTO)
	public FoursquarePhoto mPhoto;
	
	@c(a = COLLABORATORS)
	public FoursquareUserList mCollaborators;
	
	@c(a = VENUE_COUNT)
	public int mVenueCount;
	
	@c(a = VISITED_COUNT)
	public int mVisitedCount;
	
	@c(a = COLLABORATIVE)
	public boolean mCollaborative;
	
	@c(a = EDITABLE)
	public boolean mIsEditable;
	
	@c(a = FOLLOWING)
	public boolean mFollowing;
	
	@c(a = CANONICAL_URL)
	public String mCanonicalUrl;
	
	@c(a = FOLLOWERS)
	public FoursquareUserList mFollowers;
	
	@c(a = LIST_ITEMS)
	public FoursquareListItems mListItems;

	/**
	 * Non-static inner class, so each instance holds a reference to an enclosing FoursquareList.
	 * count is a separate field and need not match the size of items.
	 */
	public class FoursquareListItems {
		
		@c(a = "count")
		public int mCount;
		
		@c(a = "items")
		public List<FoursquareListItem> mItems;
		
		public FoursquareListItems() {
			super();
		}
	}
	
	/**
	 * One entry; its listed field holds further FoursquareList objects, so lists can nest.
	 */
	public class FoursquareListItem extends FoursquareObject {
		
		private static final String LISTED = "listed";
		private static final String TIP = "tip";
		private static final String VENUE = "venue";
		private static final String NOTE = "note";
		/**
		 * Same key as the outer PHOTO constant, which this one shadows inside the item.
		 */
		private static final String PHOTO = "photo";
		
		@c(a = LISTED)
		public List<FoursquareList> mListed;
		
		@c(a = TIP)
		public FoursquareTip mTip;
		
		@c(a = VENUE)
		public FoursquareVenue mVenue;
		
		@c(a = NOTE)
		public String mNote;
		
		@c(a = PHOTO)
		public FoursquarePhoto mPhoto;

		public FoursquareListItem() {
			super();
		}
		
	}
}
