package com.ixlezo.citymapsengine.offline;

import com.ixlezo.citymapsengine.LonLat;

/**
 * Offline Search Result object
 */

public class OfflineSearchResult {
	/**
	 * Values for resultType, numbered 0 to 5.
	 */
	public static final int RESULT_VENUE = 	0;
	public static final int RESULT_REGION = 1;
	public static final int RESULT_CATEGORY = 2;
	public static final int RESULT_TAG = 3;
	public static final int RESULT_CHAIN = 4;
	public static final int RESULT_ADDRESS = 5;
	
	/** Type RESULT of the object */
	public int resultType;
	/** Unique ObjectID */
	public String objectId;
	/** Location */
	public LonLat location;
	/** Name */
	public String name;
	/** Address */ 
	public String address;
	/**
	 * city, state and zip have no initial value and stay null until filled in.
	 */
	public String city;
	public String state;
	public String zip;
	/** Country */
	public String country;
	/** Phone */
	public String phone;
	/** Visibility flag */
	public int visibility = 0;
	/** Category ID. */  
	public int categoryId;
	/** Resource Image for logo */
	public int logoImage;
	/** Resource image for category icon */
	public int categoryIcon;
	/** Category name */
	public String categoryName;
	/** Relevance score */
	public float score;
	/** Rating */
	public float rating;
	/** Price designation */
	public int price;
	/** Description or Search phrases */
	public String phrases;
}
