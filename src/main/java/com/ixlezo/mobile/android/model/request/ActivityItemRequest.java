/*
 * Static factories for small write requests on comments, users, collections and businesses, plus a
 * request for the current user's unread activity counts. The toggle factories choose a PUT to one
 * endpoint or a DELETE to its paired endpoint, with URLs built from the session's environment.
 * Every factory except the unread-count one returns a StatusRequest, which ignores the response
 * body and reports 1 on success. The factories only build requests: callers add them to a queue,
 * and two of them return null when no user is logged in.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ActivityItemRequest<T extends ActivityItem> extends IxlezoGsonRequest<T>
{
	private ActivityItemRequest(int method, String url, Type type,
			Map<String, String> headers, Object params, boolean useAppKey,
			Listener<T> listener, ErrorListener errorListener)
	{
		super(method, url, type, headers, params, useAppKey, listener, errorListener);
	}
	
	/**
	 * Checks for a logged-in user first. With none, it calls errorListener synchronously with a
	 * VolleyError and returns null, so callers must check for null before queueing. Otherwise it
	 * builds a DELETE against the comment-deletion endpoint for the given id.
	 */
	public static StatusRequest newRemoveTipRequest(Context context, String id, Response.Listener<Integer> listener, Response.ErrorListener errorListener)
	{
		StatusRequest request = null;
		final User user = SessionManager.getInstance(context).getCurrentUser();
		if(user == null)
		{
			errorListener.onErrorResponse(new VolleyError("Not logged in"));
		}
		else
		{
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.DELETE_COMMENT, id);
			
			request = new StatusRequest(Method.DELETE, url, listener, errorListener);
		}
		return request;
	}
	
	/**
	 * Unlike the remove and unread-count factories, this does not check for a session user.
	 */
	public static StatusRequest newFollowUserRequest(Context context, String userId, boolean follow, Response.Listener<Integer> listener, Response.ErrorListener errorListener)
	{
        StatusRequest request;
        if(follow)
        {
        	// The analytics event and the preference write happen when the request is built, not
        	// when it succeeds, so a request that fails or is never queued is still recorded.
        	CustomEvent.Builder builder = new CustomEvent.Builder("follow_user");
        	UAirship.shared().getAnalytics().recordEvent(builder.build());
        	
        	Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Stored as Date.toString() text in the EEE MMM dd HH:mm:ss zzz yyyy form rather than
            // as epoch millis, so any reader of this preference must parse that format.
            SharedPrefUtils.putString(editor, Pref.LAST_USER_FOLLOW_DATE, Calendar.getInstance().getTime().toString());
            // apply() writes asynchronously, so building the request doesn't wait on disk.
            editor.apply();
            
			String sUrl = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.FOLLOW_USER, userId);
			
			request = new StatusRequest(Method.PUT, sUrl, listener, errorListener);
        }
        else
        {
        	String sUrl = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.DELETE_FOLLOW_USER, userId);
			
			request = new StatusRequest(Method.DELETE, sUrl, listener, errorListener);
        }
        
        return request;
	}
	
	/**
	 * Same pattern as following a user, with a "follow_map" event, its own preference key and the
	 * collection endpoints.
	 */
	public static StatusRequest newSaveMapRequest(Context context, String collectionId, boolean save, Response.Listener<Integer> listener, Response.ErrorListener errorListener)
	{
        StatusRequest request = null;
        
        if(save)
        {
        	
        	CustomEvent.Builder builder = new CustomEvent.Builder("follow_map");
        	UAirship.shared().getAnalytics().recordEvent(builder.build());
        	
        	Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            SharedPrefUtils.putString(editor, Pref.LAST_USERMAP_SAVE_DATE, Calendar.getInstance().getTime().toString());
            editor.apply();
            
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.FOLLOW_COLLECTION, collectionId);
			request = new StatusRequest(Method.PUT, url, listener, errorListener);
        }
        else
        {
        	final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.DELETE_FOLLOW_COLLECTION, collectionId);
			request = new StatusRequest(Method.DELETE, url, listener, errorListener);
        }
        
        return request;
	}
	
	/**
	 * No analytics or preference writes here; like and unlike differ only in HTTP method and
	 * endpoint.
	 */
	public static StatusRequest newLikeBusinessRequest(Context context, String id, boolean like, Response.Listener<Integer> listener, Response.ErrorListener errorListener)
	{
        StatusRequest request = null;
		
		if(like)
		{
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.LIKE_BUSINESS, id);
			
			request = new StatusRequest(Method.PUT, url, listener, errorListener);
		}
		else
		{
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.DELETE_LIKE_BUSINESS, id);
			request = new StatusRequest(Method.DELETE, url, listener, errorListener);
		}
		return request;
	}
	
	public static StatusRequest newLikeCommentRequest(Context context, String id, boolean like, Response.Listener<Integer> listener, Response.ErrorListener errorListener)
	{
        StatusRequest request = null;
		
		if(like)
		{
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.LIKE_COMMENT, id);
			
			request = new StatusRequest(Method.PUT, url, listener, errorListener);
		}
		else
		{
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.DELETE_LIKE_COMMENT, id);
			request = new StatusRequest(Method.DELETE, url, listener, errorListener);
		}
		return request;
	}
	
	/**
	 * For endpoints whose body does not matter; it passes null headers and params and Integer as
	 * the parse type to the parent.
	 */
	public static final class StatusRequest extends IxlezoGsonRequest<Integer>
	{
		StatusRequest(int method, String url,
								Response.Listener<Integer> listener,
								Response.ErrorListener errorListener)
		{
			super(method, url, Integer.class, null, null, listener, errorListener);
		}

		@Override
		protected Response<Integer> parseNetworkResponse(NetworkResponse response)
		{
			// Skips JSON parsing entirely: any response Volley hands to parsing, even an empty
			// body, succeeds with the constant 1 and keeps the response's cache headers.
			return Response.success(1, HttpHeaderParser.parseCacheHeaders(response));
		}
	}
	
	/**
	 * With no logged-in user this returns null without calling errorListener; otherwise it builds
	 * a GET for that user's id.
	 */
	public static Request<Map<String, Integer>> newActivityUnreadCountRequest(Context context, final Response.Listener<Map<String, Integer>> listener, Response.ErrorListener errorListener)
	{
		final User user = SessionManager.getInstance(context).getCurrentUser();
		Request<Map<String, Integer>> request = null;
		if(user != null)
		{
			final String url = SessionManager.getInstance(context).getEnvironment().buildUrlString(
					Endpoint.Type.ACTIVITY_UNREAD, user.getId());
			request = new Request<Map<String, Integer>>(
					Method.GET, url, errorListener)
			{

				@Override
				protected Response<Map<String, Integer>> parseNetworkResponse(NetworkResponse response)
				{
					JsonObject json = (JsonObject) new JsonParser().parse(new String(response.data));
					Response<Map<String, Integer>> returnResponse = null;
					try
					{
						Map<String, Integer> data = new HashMap<String, Integer>();
						// Both keys must be present and numeric. For example, {"news_count": 2,
						// "network_count": 5} gives a map with those two entries, while a missing
						// key makes get() return null and the getAsInt call throw into the catch.
						data.put("news_count", json.get("news_count").getAsInt());
						data.put("network_count", json.get("network_count").getAsInt());
						
						returnResponse =  Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
					}
					catch(Exception e)
					{
						// Missing or malformed counts yield a ParseError
						returnResponse = Response.error(new ParseError(e));
					}
					return returnResponse;
				}

				@Override
				protected void deliverResponse(Map<String, Integer> response)
				{
					// The listener is optional here; with a null listener the result is dropped.
					if(listener != null)
					{
						listener.onResponse(response);
					}
				}
			};
			// A 15 s timeout with zero retries, so a slow response fails once instead of being
			// resent; the 1f backoff multiplier has no effect without retries.
			request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		}
		return request;
	}
}
