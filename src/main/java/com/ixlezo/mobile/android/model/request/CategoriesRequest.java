/*
 * Fetches the full category list from the backend's CATEGORY endpoint. getAllCategories builds a
 * GET through the private constructor, which fixes the result type to List<Category>. Once the
 * parent hands over the parsed JSON body, processParsedNetworkResponse maps it onto
 * CategoriesWrapper and delivers its "categories" array with the response's cache headers. The
 * public constructors mirror the parent's signatures for callers that supply their own type,
 * headers or body.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.Category;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class CategoriesRequest extends IxlezoGsonRequest<List<Category>>
{
	/**
	 * The anonymous TypeToken subclass captures the generic List<Category>, which a plain class
	 * literal can't express.
	 */
	private final static Type TYPE = new TypeToken<List<Category>>(){}.getType();
	
	// ============================================================
	// Constructors
	// ============================================================

	public CategoriesRequest(int method, String url,
			Type type, Listener<List<Category>> listener,
			ErrorListener errorListener)
	{
		super(method, url, type, listener, errorListener);
	}

	public CategoriesRequest(int method, String url, Type type, Map<String,String> headers,
			Object body, Listener<List<Category>> listener,
			ErrorListener errorListener)
	{
		super(method, url, type, headers, body, listener, errorListener);
	}

	public CategoriesRequest(int method, String url, Type type, Map<String,String> headers,
			Object body, boolean useAppKey, Listener<List<Category>> listener,
			ErrorListener errorListener)
	{
		super(method, url, type, headers, body, useAppKey, listener, errorListener);
	}

	/**
	 * Chosen by the six-argument call in getAllCategories, which passes null headers and params.
	 */
	private CategoriesRequest(int method, String url, Map<String, String> headers,
			Map<String, String> params, Listener<List<Category>> listener,
			ErrorListener errorListener)
	{
		super(method, url, TYPE, headers, params, listener, errorListener);
	}
	
	// ============================================================
	// Factory Methods
	// ============================================================
	public static CategoriesRequest getAllCategories(Context context, Listener<List<Category>> listener,
			ErrorListener errorListener)
	{
		// The endpoint takes no ids or query values, so every call in a given environment hits the
		// same URL.
		final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
				Endpoint.Type.CATEGORY);
		
		return new CategoriesRequest(Method.GET, url, null, null, listener, errorListener);
	}
	
	// ============================================================
	// Data Classes
	// ============================================================
	public static class CategoriesWrapper extends IxlezoGsonRequest.ResultSuccess<List<Category>>
	{
		/**
		 * A body without "categories" leaves this null, and the listener then gets a null list
		 * rather than an empty one.
		 */
		@SerializedName(value="categories")
		private List<Category> mCategories;
		
		@Override
		public List<Category> getData()
		{
			return mCategories;
		}
		
	}
	
	// ============================================================
	// Abstract Implementation
	// ============================================================
	
	@Override
	protected Response<List<Category>> processParsedNetworkResponse(NetworkResponse response, JsonObject jsonResponse)
	{
		// For example, {"categories": [{...}, {...}]} gives a two-element list in the same order
		// as the JSON array.
		CategoriesWrapper categoriesWrapper = getGson().fromJson(jsonResponse, CategoriesWrapper.class);
		
		return Response.success(categoriesWrapper.getData(), HttpHeaderParser.parseCacheHeaders(response));
	}
}
