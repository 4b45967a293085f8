/*
 * A search result of no specific kind: it adds no fields and only supplies the Parcelable creator,
 * which parses one parcel string as SearchResultUnknown JSON.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.JSONUtils;

public class SearchResultUnknown extends SearchResult {
	
		// Parcelable
		public static final Parcelable.Creator<SearchResultUnknown> CREATOR = new Parcelable.Creator<SearchResultUnknown>() {
			public SearchResultUnknown createFromParcel( Parcel in ) {
				return JSONUtils.fromJson(in.readString(), SearchResultUnknown.class);
			}
	
			public SearchResultUnknown[] newArray( int size ) {
				return new SearchResultUnknown[size];
			}
		};
		
}
