/*
 * Shows place cards in a vertical RecyclerView and slides each card up from below the list the
 * first time its position is attached, staggering start times until the user first scrolls. It
 * also records which business ids are picked or unpicked in a bulk-add mode, acting as the
 * adapter's bulk-add listener. setIsBulkAdd must run before onCreate for the target collection to
 * be loaded from the database on a background task. Card data and the animation delay are kept
 * across recreation through the saved-state bundle.
 */
package com.ixlezo.mobile.android.view.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.PlaceCardData;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.adapter.PlaceCardAdapter;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.cards.PlaceCardView;

import java.util.ArrayList;
import java.util.List;

public class PlaceCardListFragment extends ToolbarFragment implements OnBulkAddBusinessListener {

	private static final String ARG_KEY_DATA_ARRAY_LIST = "data";
	private static final String ARG_KEY_ANIMATION_DELAY = "animation_delay";

	// Tracks what we want to add and remove
	private final ArrayList<String> mAddedBusinessIds = new ArrayList<>();
	/**
	 * Every id passed to removeBusiness is appended, even one never added, and repeats are kept.
	 */
	private final ArrayList<String> mRemovedBusinessIds = new ArrayList<>();

	// Target view
	RecyclerView mRecyclerView;

	// Adapters
	private PlaceCardAdapter mAdapter;

	// Card animation handling
	int mHighestAnimated = -1;
	/**
	 * Set on the first scroll event and never reset, so only cards attached before any scrolling
	 * get a staggered start offset.
	 */
	boolean mHasScrolled = false;

	private final RecyclerView.OnScrollListener mRecyclerView_OnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			mHasScrolled = true;
		}
	};

	/**
	 * Extra milliseconds added to every staggered start offset; saved and restored with the
	 * instance state.
	 */
	long mAnimationDelay = 0;

	// Bulk add
	boolean mIsBulkAdd = false;

	/**
	 * Listeners
	 */
	private PlaceCardAdapter.OnItemClickListener mOnItemClickListener = new PlaceCardAdapter.OnItemClickListener() {

		@Override
		public void onClick(PlaceCardView view) {
			// In bulk-add mode a tap opens nothing from here.
			if (!mIsBulkAdd) {
				startActivity(IntentUtils.getPlaceIntent(getActivity(), view.getPlace().getId()));
			}
		}

		@Override
		public boolean onLongClick(PlaceCardView view) {
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_toolbar_recyclerview, container, false);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// onCreate runs before onCreateView in the fragment lifecycle, so the adapter already
		// exists here.
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(mRecyclerView_OnScrollListener);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new PlaceCardAdapter() {
			@Override
			public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
				super.onViewAttachedToWindow(holder);

				// This handles the animation of list items
				if (holder.getLayoutPosition() > mHighestAnimated) {
					// Only positions above the highest seen animate; scrolling back up to position
					// 2 after reaching 10 shows that card without animation.
					mHighestAnimated = holder.getLayoutPosition();
					// The card starts one full list height below its final place.
					float fromYDelta = mRecyclerView.getHeight();

					View v = holder.itemView;

					TranslateAnimation anim = new TranslateAnimation(0, 0, fromYDelta, 0);
					anim.initialize(v.getWidth(), v.getHeight(), mRecyclerView.getWidth(), mRecyclerView.getHeight());
					anim.setDuration(300);
					// Fill-before applies the starting translation during the start offset, so a
					// waiting card stays out of view instead of showing in place.
					anim.setFillBefore(true);

					if (!mHasScrolled) {
						long animOffset = getActivity().getResources().getInteger(R.integer.list_staggered_loading_animation_offset_ms);
						// If the resource were 50 ms, position 3 with a 200 ms delay starts 3 × 50
						// + 200 = 350 ms after attaching.
						anim.setStartOffset(animOffset * holder.getLayoutPosition() + mAnimationDelay);
					}

					anim.setInterpolator(new DecelerateInterpolator(2));
					v.startAnimation(anim);
				}
			}
		};

		mAdapter.setOnItemClickListener(mOnItemClickListener);

		// Only card data and the delay are restored; bulk-add settings come from setIsBulkAdd
		// again.
		if (savedInstanceState != null) {
			ArrayList<PlaceCardData> data = savedInstanceState.getParcelableArrayList(ARG_KEY_DATA_ARRAY_LIST);
			mAnimationDelay = savedInstanceState.getLong(ARG_KEY_ANIMATION_DELAY, 0L);
			mAdapter.setData(data);
		}

		if (mIsBulkAdd && mAdapter != null) {
			mAdapter.setOnBulkAddListener(this);
			if (!StringUtils.isEmpty(mCollectionId)) {
				// The application context is taken on the main thread before the task starts, so
				// the background work doesn't call getActivity().
				final Context appContext = getActivity().getApplicationContext();
				new AsyncTask<Void, Void, UserCollection>() {
					@Override
					protected UserCollection doInBackground(Void... voids) {
						// Load the target collection from the db
						return DbUtils.get(appContext, mCollectionId, UserCollection.class);
					}

					@Override
					protected void onPostExecute(UserCollection collection) {
						// Until this runs mCollection is null and isAlreadyInCollection returns
						// false for every id.
						mCollection = collection;
					}
				}.execute();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(ARG_KEY_ANIMATION_DELAY, mAnimationDelay);
		if (mAdapter != null) {
			// Copied because putParcelableArrayList takes an ArrayList.
			ArrayList<PlaceCardData> items = new ArrayList<>(mAdapter.getData());
			outState.putParcelableArrayList(ARG_KEY_DATA_ARRAY_LIST, items);
		}
	}

	/**
	 * Needs onCreate to have run; before that mAdapter is null.
	 */
	public List<PlaceCardData> getData() {
		return mAdapter.getData();
	}

	/**
	 * Data given before onCreate is dropped, not queued.
	 */
	public void setData(List<PlaceCardData> data) {
		if (mAdapter != null) {
			mAdapter.setData(data);
		}
	}

	public void setPlaces(List<Place> data) {
		if (mAdapter != null) {
			mAdapter.setPlaces(data);
		}
	}

	public void setAnimationDelay(long delay) {
		mAnimationDelay = delay;
	}

	public void setOnItemClickListener(PlaceCardAdapter.OnItemClickListener l) {
		// Stored so that, if called before onCreate, onCreate installs this listener on the new
		// adapter.
		mOnItemClickListener = l;
		if (mAdapter != null) {
			mAdapter.setOnItemClickListener(mOnItemClickListener);
		}
	}

	// Collection we are adding to
	String mCollectionId = null;
	UserCollection mCollection = null;

	public void setIsBulkAdd(boolean isBulkAdd, String collectionId, ArrayList<String> addedIds) {
		mIsBulkAdd = isBulkAdd;
		mCollectionId = collectionId;
		// Kept by reference, so removeBusiness changes the caller's list.
		mAlreadyAddedBusinessIds = addedIds;
		if (mIsBulkAdd && mAdapter != null) {
			mAdapter.setOnBulkAddListener(this);
		}
	}

	/**
	 * Interface methods
	 */

	@Override
	public String getCollectionId() {
		return mCollectionId;
	}

	private ArrayList<String> mAlreadyAddedBusinessIds = new ArrayList<>();

	@Override
	public void addBusiness(String businessId) {
		// Ids already in the caller's list aren't recorded as new; calling twice with a new id
		// adds it twice.
		if(!mAlreadyAddedBusinessIds.contains(businessId)) {
			mAddedBusinessIds.add(businessId);
		}
	}

	@Override
	public boolean removeBusiness(String businessId) {
		mRemovedBusinessIds.add(businessId);
		mAlreadyAddedBusinessIds.remove(businessId);
		// Returns true only when the id had been added in this session; removing an id only from
		// the caller's list returns false but still records the removal.
		return mAddedBusinessIds.remove(businessId);
	}

	@Override
	public boolean isAdded(String businessId) {
		return mAddedBusinessIds.contains(businessId) || mAlreadyAddedBusinessIds.contains(businessId);
	}

	@Override
	public boolean isAlreadyInCollection(String businessId) {
		if(mCollection != null) {
			List<UserCollectionMarker> markers = mCollection.getMarkers();
			for (UserCollectionMarker m : markers) {
				// Matched case-insensitively against each marker's business id.
				if (m.getBusinessId().equalsIgnoreCase(businessId)) {
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList<String> getAddedBusinessIds() {
		// Both getters return the live lists, so later add and remove calls show up in them.
		return mAddedBusinessIds;
	}

	public ArrayList<String> getRemovedBusinessIds() {
		return mRemovedBusinessIds;
	}
}
