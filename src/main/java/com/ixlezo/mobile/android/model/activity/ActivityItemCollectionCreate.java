/*
 * Builds the text for a user creating a collection: one HTML sentence linking the user, shown by
 * username, to the new collection, which is the direct object. This activity has no indirect
 * object.
 */
package com.ixlezo.mobile.android.model.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.JSONUtils;

/** User creates a new collection
 */
public class ActivityItemCollectionCreate
	extends ActivityItem<ActivityObject.ActivityObjectCollection, ActivityObject.ActivityObjectVoid> {
	
	@Override
	public CharSequence getActivityString(Context context) {
		// mUser must be non-null. The user link and username come first in the format arguments,
		// then the collection link and name.
		return Html.fromHtml(context.getString(
				R.string.activity_collection_create,
				IntentUtils.getUserURI(context, mUser.getId()).toString(),
				mUser.mUsername,
				ActivityItemUtils.getDirectObjectUri(context, this).toString(),
				getDirectObjectName()));
	}
	
	public static final Parcelable.Creator<ActivityItemCollectionCreate> CREATOR = new Parcelable.Creator<ActivityItemCollectionCreate>() {
		@Override
		public ActivityItemCollectionCreate createFromParcel(Parcel in) {
			// Parses the JSON string written by the base writeToParcel into this class.
			return JSONUtils.fromJson(in.readString(), ActivityItemCollectionCreate.class);
		}

		@Override
		public ActivityItemCollectionCreate[] newArray(int size) {
			return new ActivityItemCollectionCreate[size];
		}
	};
}
