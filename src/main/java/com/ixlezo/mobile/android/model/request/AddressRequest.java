/*
 * Reverse-geocodes a coordinate into an Address through the app's backend. getAddress builds a GET
 * URL from the session environment's REVERSE_GEOCODE endpoint. When the parent hands over the
 * parsed JSON body, processParsedNetworkResponse maps it onto AddressWrapper and delivers its
 * "address" member together with the response's cache headers. The public constructors mirror the
 * parent's signatures for callers that supply their own type, headers or body.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Address;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AddressRequest extends IxlezoGsonRequest<Address>
{

	/**
	 * A fixed result type used by the private constructor, so the factory method needn't pass one.
	 */
	private final static Type TYPE = new TypeToken<Address>()
	{
	}.getType();

	// ============================================================
	// Constructors
	// ============================================================

	public AddressRequest(int method, String url, Type type,
			Response.Listener<Address> listener,
			Response.ErrorListener errorListener)
	{
		super(method, url, type, listener, errorListener);
	}

	public AddressRequest(int method, String url, Type type,
			Map<String, String> headers, Object params,
			Response.Listener<Address> listener,
			Response.ErrorListener errorListener)
	{
		super(method, url, type, headers, params, listener, errorListener);
	}

	public AddressRequest(int method, String url, Type type,
			Map<String, String> headers, Object params, boolean useAppKey,
			Response.Listener<Address> listener,
			Response.ErrorListener errorListener)
	{
		super(method, url, type, headers, params, useAppKey, listener,
				errorListener);
	}

	/**
	 * Reached only from getAddress; that call's two nulls become headers and params, because the
	 * six-argument call resolves to this overload.
	 */
	private AddressRequest(int method, String url,
			Map<String, String> headers, Map<String, String> params,
			Response.Listener<Address> listener,
			Response.ErrorListener errorListener)
	{
		super(method, url, TYPE, headers, params, listener, errorListener);
	}

	// ============================================================
	// Factory Methods
	// ============================================================
	public static AddressRequest getAddress(Context context, LonLat location,
			Listener<Address> listener, ErrorListener errorListener)
	{
		// Longitude comes before latitude in the endpoint arguments; swapping them would look up a
		// different point.
		final String url = SessionManager.getInstance(context).getEnvironment()
				.buildUrlString(Endpoint.Type.REVERSE_GEOCODE,
						location.longitude, location.latitude);

		return new AddressRequest(Method.GET, url, null, null, listener,
				errorListener);
	}

	// ============================================================
	// Data Classes
	// ============================================================
	public static class AddressWrapper extends
			IxlezoGsonRequest.ResultSuccess<Address>
	{
		/**
		 * If the body has no "address" member, this stays null and the request still succeeds with
		 * a null Address.
		 */
		@SerializedName(value = "address")
		private Address mAddress;

		@Override
		public Address getData()
		{
			return mAddress;
		}

	}

	// ============================================================
	// Abstract Implementation
	// ============================================================
	@Override
	protected Response<Address> processParsedNetworkResponse(
			NetworkResponse response, JsonObject jsonResponse)
	{
		// Works on the JsonObject the parent already parsed, with the Gson from getGson() doing
		// the field mapping; e.g. {"address": {...}} fills mAddress.
		AddressWrapper wrapper = getGson().fromJson(jsonResponse,
				AddressWrapper.class);

		return Response.success(wrapper.getData(),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
