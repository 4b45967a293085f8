/*
 * Shows a full-screen photo lightbox. A static launcher packs a photo list, a start index and
 * optional analytics info into an Intent and starts this activity for a result, cutting long lists
 * down to a window around the chosen photo. onCreate reads those extras back, finishes at once if
 * there are no photos, and hands the list and index to the PhotoLightboxFragment declared in the
 * layout. While the activity is started, it receives the fragment's page selections and may report
 * each one as an analytics event, depending on the analytics info.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.TrackedActionBarActivity;
import com.ixlezo.mobile.android.model.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoLightboxActivity extends TrackedActionBarActivity {

	public static final int REQUEST_CODE = 7;
	public static final int RESULT_CODE_DELETED = 7;
	public static final String ARG_INDEX = "index";
	public static final String ARG_PHOTOS_ARRAY_LIST = "photos";
	private static final String KEY_FRAGMENT = "lightbox_fragment";
	private static final String ARG_ANALYTICS = "analytics_info";
	/**
	 * Upper bound on how many photos go into the Intent; longer lists are cut in startActivity.
	 */
	private static final int MAX_LIGHTBOX_PHOTOS = 100;
	private PhotoLightboxFragment mFragment;
	private AnalyticsInfo mAnalyticsInfo;

	public static final String RESULT_KEY_DELETED_PHOTO_ID = "photo_id";
	public static final String RESULT_KEY_DELETED_ARRAY_LIST = "deleted";
	public static final String RESULT_KEY_UNLIKED_ARRAY_LIST = "unliked";
	public static final String RESULT_KEY_LIKED_ARRAY_LIST = "liked";
	public static final String RESULT_KEY_FLAGGED_ARRAY_LIST = "flagged";

	/**
	 * Serializable so it can be passed as an Intent extra; by default it is the business type with
	 * an empty label and description.
	 */
	public static class AnalyticsInfo implements Serializable {
		public static final int TYPE_BUSINESS = 0;
		public static final int TYPE_USER = 1;
		public int mAnalyticsType = TYPE_BUSINESS;
		public String mLabel = "";
		public String mDescription = "";
	}
	
	/**
	 * items must be non-null. An index outside [0, size) skips the trimming and leaves ARG_INDEX
	 * unset, so onCreate falls back to 0. A null view starts the activity without a transition.
	 */
	public static void startActivity(ArrayList<PhotoItem> items, Activity activity, int index, View v, Bitmap bitmap, AnalyticsInfo info) {
		Intent intent = new Intent(activity, PhotoLightboxActivity.class);
		if (index >=0 && index < items.size()) {
			// Keep only a window of photos around the selected one
			if (items.size() > MAX_LIGHTBOX_PHOTOS) {
				// The window starts half a window before the index, clamped to 0, and is cut at
				// the list end without moving start back. With 250 photos, index 10 gives 0..100;
				// index 200 gives 150..250 with new index 50; index 240 gives 190..250, only 60
				// photos.
				int start = index - (MAX_LIGHTBOX_PHOTOS /2);
				if (start < 0) {
					start = 0;
				}
				int end = start + MAX_LIGHTBOX_PHOTOS;
				if (end > items.size()) {
					end = items.size();
				}
				ArrayList<PhotoItem> arrayList = new ArrayList<PhotoItem>();
				arrayList.addAll(items.subList(start, end));
				items = arrayList;
				// The index is made relative to the trimmed window.
				index = index - start;
			}
			intent.putExtra(ARG_INDEX, index);
		}
		intent.putParcelableArrayListExtra(ARG_PHOTOS_ARRAY_LIST, items);
		if (info != null) {
			intent.putExtra(ARG_ANALYTICS, info);
		}
		ActivityOptionsCompat options;
		if (v != null) {
			if (bitmap != null) {
				// With a bitmap, the bitmap scales up from the view's top-left corner; without
				// one, the view's measured bounds scale up instead.
				options = ActivityOptionsCompat.makeThumbnailScaleUpAnimation(v, bitmap, 0, 0);
			} else {
				options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			}
			activity.startActivityForResult(intent, REQUEST_CODE, options.toBundle());
		} else {
			activity.startActivityForResult(intent, REQUEST_CODE, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_lightbox);
		// The fragment comes from the layout, so it exists once setContentView returns.
		mFragment = (PhotoLightboxFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_photo_lightbox);
		// Only a fresh launch reads the extras; on recreation the fragment restores its own list
		// and page.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				ArrayList<PhotoItem> items = extras.getParcelableArrayList(ARG_PHOTOS_ARRAY_LIST);
				if (items == null || items.size() == 0) {
					finish();
					return;
				}
				int index = extras.getInt(ARG_INDEX, 0);
				mAnalyticsInfo = (AnalyticsInfo)extras.getSerializable(ARG_ANALYTICS);
				mFragment.setData(items, index);
			} else {
				finish();
				return;
			}
		}
		// The listener is also set in onStart and cleared in onStop, so no selections reach the
		// activity while it is stopped.
		mFragment.setListener(mPhotoLightboxListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFragment.setListener(mPhotoLightboxListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mFragment.setListener(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, KEY_FRAGMENT, mFragment);
	}

	private final PhotoLightboxFragment.Listener mPhotoLightboxListener = new PhotoLightboxFragment.Listener() {
		@Override
		public void onPhotoSelected(PhotoItem item) {
			reportPhotoGridSwipeAnalytics(item);
		}
	};

	@Override
	public void onBackPressed() {
		wrapUp();
		super.onBackPressed();
	}

	private void wrapUp() {
		finish();
	}

	/**
	 * A null item reports an empty photo id. Only the business type sends an event; the user type
	 * and missing info send nothing.
	 */
	final void reportPhotoGridSwipeAnalytics(PhotoItem item) {
		String photoId = "";
		if (item != null) {
			photoId = item.getActivityId();
		}
		if (mAnalyticsInfo != null) {
			String label = mAnalyticsInfo.mLabel;
			String description = mAnalyticsInfo.mDescription;
			switch(mAnalyticsInfo.mAnalyticsType) {
				case AnalyticsInfo.TYPE_BUSINESS:
					AnalyticsManager.trackEvent(this, "bizdetail",
							"bizdetail-photogridswipe", label, photoId, description);
					break;
				case AnalyticsInfo.TYPE_USER:
					break;
			}
		}
    }
}
