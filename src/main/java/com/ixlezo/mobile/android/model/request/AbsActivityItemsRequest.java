/*
 * Base class for requests whose responses hold activity items, plus the Gson setup that turns
 * polymorphic activity JSON into concrete classes. registerActivityItemTypes adds two runtime type
 * adapter factories to a caller's GsonBuilder: one keyed on each item's "activity_type" field and
 * one keyed on each activity object's "type" field. Subclasses pass their arguments straight to
 * IxlezoGsonRequest and get their Gson from ActivityItemUtils through createGson.
 */
package com.ixlezo.mobile.android.model.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityItemAddPlace;
import com.ixlezo.mobile.android.model.activity.ActivityItemCollectionCreate;
import com.ixlezo.mobile.android.model.activity.ActivityItemCollectionUpdate;
import com.ixlezo.mobile.android.model.activity.ActivityItemComment;
import com.ixlezo.mobile.android.model.activity.ActivityItemFollow;
import com.ixlezo.mobile.android.model.activity.ActivityItemLike;
import com.ixlezo.mobile.android.model.activity.ActivityItemMarkerDescription;
import com.ixlezo.mobile.android.model.activity.ActivityItemSave;
import com.ixlezo.mobile.android.model.activity.ActivityItemUnknown;
import com.ixlezo.mobile.android.model.activity.ActivityItemUserCreatePlace;
import com.ixlezo.mobile.android.model.activity.ActivityObject;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.RuntimeTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Map;

abstract class AbsActivityItemsRequest<T> extends IxlezoGsonRequest<T>
{
	/**
	 * Package-private, so only subclasses in this package can build these requests; every argument
	 * goes unchanged to the parent.
	 */
	AbsActivityItemsRequest(int method, String url, Type type,
			Map<String, String> headers, Map<String, String> params,
			Listener<T> listener, ErrorListener errorListener)
	{
		super(method, url, type, headers, params, listener, errorListener);
	}
	
	/**
	 * Changes the given builder and returns that same instance, so the call can sit inside a
	 * builder chain; it must run before create(), because a Gson built earlier won't see these
	 * factories.
	 */
	public static GsonBuilder registerActivityItemTypes(GsonBuilder gson)
	{
		// The JSON string in "activity_type" picks the subclass, e.g. an item with
		// "activity_type": "3" becomes ActivityItemComment; values with no subtype here go to the
		// registered fallback, ActivityItemUnknown.
		RuntimeTypeAdapterFactory<ActivityItem> activityItemAdapter = RuntimeTypeAdapterFactory.of(ActivityItem.class, "activity_type")
				.registerSubtype(ActivityItemLike.class, "1")
				.registerSubtype(ActivityItemFollow.class, "2")
				.registerSubtype(ActivityItemComment.class, "3")
				.registerSubtype(ActivityItemMarkerDescription.class, "32")
				.registerSubtype(ActivityItemAddPlace.class, "43")
				.registerSubtype(ActivityItemCollectionCreate.class, "41")
				.registerSubtype(ActivityItemCollectionUpdate.class, "42")
				.registerSubtype(ActivityItemSave.class, "48")
				.registerSubtype(ActivityItemUserCreatePlace.class, "50")
				.registerFallbackType(ActivityItemUnknown.class);
		
		// Nested activity objects use the same scheme, matched on their own "type" field, so "1"
		// here means a place while "1" above means a like; the two label sets are independent.
		RuntimeTypeAdapterFactory<ActivityObject> activityObjectAdapter = RuntimeTypeAdapterFactory.of(ActivityObject.class, "type")
				.registerSubtype(ActivityObject.ActivityObjectPlace.class, "1")
				.registerSubtype(ActivityObject.ActivityObjectCollection.class, "2")
				.registerSubtype(ActivityObject.ActivityObjectUser.class, "3")
				.registerSubtype(ActivityObject.ActivityObjectActivity.class, "8")
				.registerFallbackType(ActivityObject.ActivityObjectVoid.class);
		
		gson.registerTypeAdapterFactory(activityItemAdapter).registerTypeAdapterFactory(activityObjectAdapter);
		
		return gson;
	}
	
	/**
	 * Replaces the parent's Gson for every subclass, so these responses are parsed with whatever
	 * ActivityItemUtils builds.
	 */
	@Override
	protected Gson createGson()
	{
		return ActivityItemUtils.createActivityItemGson();
	}
}
