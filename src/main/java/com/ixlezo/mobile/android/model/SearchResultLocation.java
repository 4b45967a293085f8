/*
 * Holds search results for places (country, state, city, neighborhood, geocoded address), each
 * with an address, a longitude/latitude point, a visibility value and an optional bounding box,
 * whose JSON keys are set by Gson's SerializedName. Every subtype except Neighborhood can also be
 * filled by copying fields from an OfflineSearchResult. Each subtype rebuilds itself from a Parcel
 * by parsing one JSON string. getLocation and getBounds turn the stored numbers into the map
 * engine's LonLat and LonLatBounds.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.util.JSONUtils;

public abstract class SearchResultLocation extends SearchResult {
	
	@com.google.gson.annotations.SerializedName( "address" )
	public String mAddress;
	
	@com.google.gson.annotations.SerializedName( "lon" )
	public double mLon;
	
	@com.google.gson.annotations.SerializedName( "lat" )
	public double mLat;
	
	@com.google.gson.annotations.SerializedName( "visibility" )
	public double mVisibility;
	
	/**
	 * Private and read only by getBounds; no constructor here sets it, so it stays null for
	 * objects built from an OfflineSearchResult.
	 */
	@com.google.gson.annotations.SerializedName( "bounding_box" )  
    private BoundingBox mBoundingBox;
	
	/**
	 * Makes a new LonLat on each call, longitude first, so later changes to mLon or mLat show only
	 * in later calls.
	 */
	public LonLat getLocation() {
		return new LonLat( mLon, mLat );
	}
	
	public LonLatBounds getBounds() {
		// no bounds for a missing or zero box, or for the ids listed below
		if ( mBoundingBox == null || getId() == null || mBoundingBox.isZero() )
			return null;
		
		// The null id check above keeps this switch from throwing, since a Java switch on a null
		// String raises NullPointerException; the box null check also runs before isZero, so
		// isZero is never called on null.
		String id = getId();
		switch ( id ) {
			case "5854968":
			case "2017370":
			case "2205218":
			case "4030945":
			case "2186224":
			case "2126099":
			case "6252001":
			case "2199295":
			case "2185978":
			case "8617786":
				// For example, a non-zero box with id "2017370" still yields null, while the same
				// box under any id not listed goes to toLonLatBounds.
				return null;
		}
		
		return mBoundingBox.toLonLatBounds();
	}
	
	public static class Country extends SearchResultLocation {
		
		public Country() {
			super();
		}
		
		/**
		 * Passes result and COUNTRY up to SearchResult, then copies point, visibility and address;
		 * result.location must be non-null or the first copy throws NullPointerException.
		 */
		public Country( final OfflineSearchResult result ) {
			super( result, IxlezoObject.ObjectType.COUNTRY );
			this.mLon = result.location.longitude;
			this.mLat = result.location.latitude;
			this.mVisibility = result.visibility;
			this.mAddress = result.address;
		}

		// Parcelable
		public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
			// Reads one string from the parcel and parses it as Country JSON, so the parcel must
			// hold that JSON at the read position.
			public Country createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), Country.class);
			}
	
			public Country[] newArray( int size ) {
				return new Country[size];
			}
		};
	}

	public static class State extends SearchResultLocation {
		public State() {
			super();
		}
		
		/**
		 * Same copy as Country, tagged STATE.
		 */
		public State( final OfflineSearchResult result ) {
			super( result, IxlezoObject.ObjectType.STATE );
			this.mLon = result.location.longitude;
			this.mLat = result.location.latitude;
			this.mVisibility = result.visibility;
			this.mAddress = result.address;
		}

		// Parcelable
		public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
			public State createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), State.class);
			}
	
			public State[] newArray( int size ) {
				return new State[size];
			}
		};
	}

	public static class City extends SearchResultLocation {
		public City() {
			super();
		}
		
		public City( final OfflineSearchResult result ) {
			super( result, IxlezoObject.ObjectType.CITY );
			this.mLon = result.location.longitude;
			this.mLat = result.location.latitude;
			this.mVisibility = result.visibility;
			this.mAddress = result.address;
		}

		// Parcelable
		public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
			public City createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), City.class);
			}
	
			public City[] newArray( int size ) {
				return new City[size];
			}
		};
	}

	/**
	 * Declares no constructors, so only the implicit no-argument one exists and there is no
	 * OfflineSearchResult path; its fields are filled by code such as the JSON parse in its
	 * CREATOR.
	 */
	public static class Neighborhood extends SearchResultLocation {

		// Parcelable
		public static final Parcelable.Creator<Neighborhood> CREATOR = new Parcelable.Creator<Neighborhood>() {
			public Neighborhood createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), Neighborhood.class);
			}
	
			public Neighborhood[] newArray( int size ) {
				return new Neighborhood[size];
			}
		};
	}
	
	public static class Address extends SearchResultLocation {
		public Address() {
			super();
		}
		
		public Address( final OfflineSearchResult result ) {
			// Tagged GEOCODED_ADDRESS rather than a type named after the class.
			super( result, IxlezoObject.ObjectType.GEOCODED_ADDRESS );
			this.mLon = result.location.longitude;
			this.mLat = result.location.latitude;
			this.mVisibility = result.visibility;
			this.mAddress = result.address;
		}

		// Parcelable
		public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
			public Address createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), Address.class);
			}
	
			public Address[] newArray( int size ) {
				return new Address[size];
			}
		};
	}
	
	public SearchResultLocation() {
		super();
	}
	
	/**
	 * Only forwards to SearchResult; each subclass constructor copies the location fields itself.
	 */
	public SearchResultLocation( final OfflineSearchResult result, 
																	final IxlezoObject.ObjectType type ) {
		super( result, type );
	}
}
