/*
 * Holds search results for taxonomy entries (category, tag, chain) that add an optional nearby
 * city and integer icon and logo values. A subtype can be built from an OfflineSearchResult, which
 * copies the icon and logo; from plain id and name strings with the type set explicitly; or empty,
 * for JSON parsing. Each rebuilds from a Parcel by parsing one JSON string.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.util.JSONUtils;

public abstract class SearchResultTaxonomy extends SearchResult {
	
	@com.google.gson.annotations.SerializedName( "near_city" )
	public NearCity mNearCity;
	
	@com.google.gson.annotations.SerializedName( "category_icon" )
	public int mCategoryIcon;
	
	@com.google.gson.annotations.SerializedName( "logo_image" )
	public int mLogoImage;
	
	/**
	 * A non-static inner class, so each NearCity instance belongs to an enclosing
	 * SearchResultTaxonomy object; getLocation returns a new LonLat, longitude first.
	 */
	public class NearCity {
		
		@com.google.gson.annotations.SerializedName( "name" )
		public String mName;
		
		@com.google.gson.annotations.SerializedName( "lon" )
		public double mLon;
		
		@com.google.gson.annotations.SerializedName( "lat" )
		public double mLat;
		
		public LonLat getLocation() {
			return new LonLat( mLon, mLat );
		}
	}
	
	public static class Category extends SearchResultTaxonomy {
		
		public Category() {
			super();
		}
		
		/**
		 * Only logo and icon are copied, so mNearCity stays null for results built this way.
		 */
		public Category( final OfflineSearchResult result ) {
			super( result, IxlezoObject.ObjectType.CATEGORY );
			this.mLogoImage = result.logoImage;
			this.mCategoryIcon = result.categoryIcon;
		}
		
		/**
		 * Uses the id as the name too, so new Category("x") gets id "x" and name "x".
		 */
		public Category( final String id ) {
			super( IxlezoObject.ObjectType.CATEGORY );
			this.setId( id );
			this.setName( id );
		}

		// Parcelable
		public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
			public Category createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), Category.class);
			}
	
			public Category[] newArray( int size ) {
				return new Category[size];
			}
	  };
	}

	public static class Tag extends SearchResultTaxonomy {
		
		/**
		 * Unlike Category and Chain, this no-argument constructor passes TAG to SearchResult
		 * instead of calling its no-argument constructor.
		 */
		public Tag() {
			super( IxlezoObject.ObjectType.TAG );
		}

		public Tag( final OfflineSearchResult result ) {
			super( result, IxlezoObject.ObjectType.TAG );
			this.mLogoImage = result.logoImage;
			this.mCategoryIcon = result.categoryIcon;
		}
		
		public Tag( final String id ) {
			super( IxlezoObject.ObjectType.TAG );
			this.setId( id );
			this.setName( id );
		}

		// Parcelable
		public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
			public Tag createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), Tag.class);
			}
	
			public Tag[] newArray( int size ) {
				return new Tag[size];
			}
		};
	}
	
	public static class Chain extends SearchResultTaxonomy {
		
		public Chain() {
			super();
		}
		
		public Chain( final OfflineSearchResult result ) {
			super( result, IxlezoObject.ObjectType.CHAIN );
			this.mLogoImage = result.logoImage;
			this.mCategoryIcon = result.categoryIcon;
		}
		
		/**
		 * Name comes first and id second; both are Strings, so swapped arguments compile and
		 * silently swap the two fields.
		 */
		public Chain( final String name, final String id ) {
			super( IxlezoObject.ObjectType.CHAIN );
			this.setId( id );
			this.setName( name );
		}

		// Parcelable
		public static final Parcelable.Creator<Chain> CREATOR = new Parcelable.Creator<Chain>() {
			// Parses one string from the parcel as Chain JSON, as each creator in this file does
			// for its own class.
			public Chain createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), Chain.class);
			}
	
			public Chain[] newArray( int size ) {
				return new Chain[size];
			}
		};
	}
	
	public SearchResultTaxonomy() {
		super();
	}
	
	/**
	 * Sets the type without an OfflineSearchResult, for subtypes built from strings alone.
	 */
	public SearchResultTaxonomy( final IxlezoObject.ObjectType type ) {
		super( type );
	}
	
	public SearchResultTaxonomy( final OfflineSearchResult result, 
																	final IxlezoObject.ObjectType type ) {
		super( result, type );
	}
}
