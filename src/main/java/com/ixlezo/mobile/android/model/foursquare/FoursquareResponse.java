/*
 * Generic envelope whose response field holds the parsed payload of type T.
 */
package com.ixlezo.mobile.android.model.foursquare;

public class FoursquareResponse<T> {
	
	public T response;

}
