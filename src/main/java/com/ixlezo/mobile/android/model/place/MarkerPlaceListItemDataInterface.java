/*
 * Extends the business row with a user's collection marker. Place data comes from the marker's
 * business, while like state, counts, dates, image and note text come from the marker itself.
 */
package com.ixlezo.mobile.android.model.place;

import android.content.Context;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollectionMarker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarkerPlaceListItemDataInterface extends BusinessPlaceListItemDataInterface {
	
	private final UserCollectionMarker mMarker;
	
	public MarkerPlaceListItemDataInterface(UserCollectionMarker marker) {
		// The marker's business becomes the Place that the inherited getters read.
		super(marker.mBusiness);
		this.mMarker = marker;
	}

	@Override
	public boolean isLikeable() {
		return false;
	}

	@Override
	public boolean isLiked() {
		return mMarker.mIsLiked;
	}

	@Override
	public boolean hasActivity() {
		// A row has activity when the marker carries either an activity id or a note.
		return mMarker.mActivityId != null || mMarker.mNote != null;
	}
	
	public String getActivityId() {
		return mMarker.mActivityId;
	}

	@Override
	public CharSequence getActivityString(Context context) {
		// Note text wins. Without a note, a suppressed owner gives an empty string, and any other
		// owner gets the generic activity_note string, which needs a non-null context.
		if (mMarker.mNote != null) {
			return mMarker.mNote.getDisplayText(context);
		}
		if (User.shouldSuppressUser(mMarker.mOwner)) {
			return "";
		}
		return context.getString(R.string.activity_note);
	}

	@Override
	public User getActivityUser() {
		return mMarker.mOwner;
	}

	@Override
	public boolean isCommentable() {
		return false;
	}

	@Override
	public Date getActivityCreatedAt() {
		return mMarker.getCreatedAt();
	}

	@Override
	public Date getActivityUpdatedAt() {
		return mMarker.getUpdatedAt();
	}

	@Override
	public List<String> getActivityImageUrls() {
		List<String> urls = new ArrayList<String>();
		// The list holds at most one URL, the marker's image.
		if (mMarker.getImageUrl() != null) {
			urls.add(mMarker.getImageUrl());
		}
		return urls;
	}

	@Override
	public int getLikeCount() {
		return mMarker.mLikeCount;
	}

	@Override
	public int getReplyCount() {
		return mMarker.mReplyCount;
	}
	
	
}
