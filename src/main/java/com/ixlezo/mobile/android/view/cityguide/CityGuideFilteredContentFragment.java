/*
 * Shows a region's featured collections and places, narrowed by a filter, as two sections of one
 * RecyclerView. The stores that load and hold the data live in a nested DataFragment that is
 * retained across activity recreation. The visible fragment supplies its change listeners and
 * forwards store changes to the sections. onCreate finds or creates the DataFragment.
 * onViewCreated builds the sections. onResume reattaches the listeners and binds current data,
 * onPause detaches them, and onDestroy tears the stores down unless the activity is only being
 * recreated.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.flux.actioncreators.PlaceActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.SearchActionCreator;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.FeaturedCollectionsStore;
import com.ixlezo.mobile.android.flux.store.RegionalPlacesStore;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

import java.util.List;

public class CityGuideFilteredContentFragment extends Fragment
{
	/**
	 * Argument keys; instantiate stores both values under them, and onCreate and onViewCreated
	 * read them back.
	 */
	private static final String KEY_FILTER = "filter";
	private static final String KEY_REGION = "region";

	@Bind(R.id.recycler_view)
	RecyclerView mRecyclerView;

	private SectionedAdapter mSectionedAdapter;
	private DataFragment mDataFragment;

	private CityGuideCollectionsSection mCollectionsSection;
	private CityGuidePlacesSection mPlacesSection;


	/**
	 * The region and filter travel as Parcelables in the arguments bundle, so they are still
	 * available when the system recreates the fragment.
	 */
	public static CityGuideFilteredContentFragment instantiate(Region region, CityGuideFilter filter)
	{
		Bundle args = new Bundle();
		args.putParcelable(CityGuideFilteredContentFragment.KEY_FILTER, filter);
		args.putParcelable(CityGuideFilteredContentFragment.KEY_REGION, region);
		CityGuideFilteredContentFragment fragment = new CityGuideFilteredContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On restore, reuse the DataFragment this fragment saved rather than building a second set
		// of stores; its listeners become this instance's.
		if (savedInstanceState != null)
		{
			mDataFragment = (DataFragment) getFragmentManager().getFragment(savedInstanceState, DataFragment.FRAGMENT_TAG);
			if (mDataFragment != null)
			{
				mDataFragment.mCollectionStoreListener = mCollectionStoreListener;
				mDataFragment.mPlaceStoreListener = mPlaceStoreListener;
			}
		}

		if (mDataFragment == null)
		{
			CityGuideFilter filter = getArguments().getParcelable(KEY_FILTER);
			Region region = getArguments().getParcelable(KEY_REGION);
			mDataFragment = DataFragment.create(mCollectionStoreListener, mPlaceStoreListener, filter, region);

			// The DataFragment is added with a tag only and no container, so it has no view.
			// commit() is asynchronous, so the fragment is not yet resumed when this method
			// returns.
			getFragmentManager().beginTransaction().add(mDataFragment, DataFragment.FRAGMENT_TAG).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves a reference that getFragment in onCreate uses to find the same retained
		// DataFragment after recreation.
		getFragmentManager().putFragment(outState, DataFragment.FRAGMENT_TAG, mDataFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_city_guide_filtered_content, container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// On first creation the DataFragment is not resumed yet, so this call does nothing. Its
		// own onResume then attaches the listeners and sends the requests.
		mDataFragment.resumeStore();
		// Rebinds whatever the stores already hold, since changes that arrive while paused are not
		// delivered.
		bindData();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only the listeners are removed. The stores stay registered, so they can still receive
		// data while the fragment is paused.
		mDataFragment.pauseStore();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Guards against a second call. Unless the activity is being recreated, the stores are then
		// unregistered and set to null.
		if (mDataFragment != null && !getActivity().isChangingConfigurations())
		{
			mDataFragment.destroyStore();
			mDataFragment = null;
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		CityGuideFilter filter = getArguments().getParcelable(KEY_FILTER);
		Region region = getArguments().getParcelable(KEY_REGION);


		mSectionedAdapter = new SectionedAdapter();
		mCollectionsSection = new CityGuideCollectionsSection(getContext(), filter, region);
		mPlacesSection = new CityGuidePlacesSection(getContext(), filter, region);
		mSectionedAdapter.addSection(mCollectionsSection);
		mSectionedAdapter.addSection(mPlacesSection);
		mRecyclerView.setAdapter(mSectionedAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


	}
	/**
	 * Binds only while resumed and while the stores exist; after destroyStore the collection store
	 * is null. It relies on onViewCreated having already created both sections.
	 */
	private void bindData()
	{
		if (isResumed() && mDataFragment.mCollectionStore!= null)
		{
			bindCollectionData();
			bindPlacesData();
		}
	}
	/**
	 * Field initializers run in the constructor, so both listeners are non-null by the time
	 * onCreate hands them to the DataFragment.
	 */
	private Store.OnChangeListener mCollectionStoreListener = new Store.OnChangeListener()
	{
		@Override
		public void onChange()
		{
			bindCollectionData();
		}
	};
	private Store.OnChangeListener mPlaceStoreListener = new Store.OnChangeListener()
	{
		@Override public void onChange()
		{
			bindPlacesData();
		}
	};

	/**
	 * Returns false when there is no DataFragment or its stores have been destroyed.
	 */
	public boolean placesLoaded()
	{
		if (mDataFragment != null && mDataFragment.placesStore() != null)
		{
			return mDataFragment.placesStore().loaded();
		}
		return false;
	}

	/**
	 * Returns null in the same cases in which placesLoaded returns false.
	 */
	public List<Place> places()
	{
		if (mDataFragment != null && mDataFragment.placesStore() != null)
		{
			return mDataFragment.placesStore().get();
		}
		return null;
	}

	/**
	 * Called from bindData and from the collection listener; each call passes the current store to
	 * the section.
	 */
	final void bindCollectionData()
	{
		mCollectionsSection.bindData(mDataFragment.collectionsStore());
	}

	final void bindPlacesData()
	{
		mPlacesSection.bindData(mDataFragment.placesStore());
	}


	/**
	 * Keeps the stores and any pending requests alive across configuration changes through
	 * setRetainInstance(true). After recreation the new host replaces both listener fields in its
	 * onCreate.
	 */
	public static class DataFragment extends Fragment
	{
		public static final String FRAGMENT_TAG = DataFragment.class.getName();

		private Store.OnChangeListener mCollectionStoreListener;
		private Store.OnChangeListener mPlaceStoreListener;

		private Region mRegion;
		private CityGuideFilter mFilter;

		private FeaturedCollectionsStore mCollectionStore;
		private RegionalPlacesStore mPlacesStore;

		/**
		 * Listeners are assigned before setFilter so that resumeStore, once it runs, attaches the
		 * right ones.
		 */
		public static DataFragment create(Store.OnChangeListener collectionsListener, Store.OnChangeListener placeListener, CityGuideFilter filter, Region region)
		{
			DataFragment fragment = new DataFragment();
			fragment.mCollectionStoreListener = collectionsListener;
			fragment.mPlaceStoreListener = placeListener;
			fragment.setFilter(region, filter);
			fragment.setRetainInstance(true);
			return fragment;
		}

		public Region region(){ return mRegion;}
		public CityGuideFilter filter(){ return mFilter;}
		public ListStore<Place> placesStore(){ return mPlacesStore;}
		public ListStore<SearchResultCollection> collectionsStore(){ return mCollectionStore;}
		public List<Place> places(){ return mPlacesStore.get(); }

		/**
		 * Only the collection store is null-checked because setFilter and this method always
		 * create and clear both stores together. Afterwards, bindData, placesLoaded and
		 * resumeStore all treat the null store as "nothing to do".
		 */
		private void destroyStore()
		{
			if (mCollectionStore != null)
			{
				mCollectionStore.unregister();
				mPlacesStore.unregister();
				mCollectionStore.removeOnChangeListener(mCollectionStoreListener);
				mPlacesStore.removeOnChangeListener(mPlaceStoreListener);
				mCollectionStore = null;
				mPlacesStore = null;
			}
		}

		/**
		 * Unlike destroyStore, this keeps the stores registered and keeps their contents.
		 */
		private void pauseStore()
		{
			if (mCollectionStore != null)
			{
				mCollectionStore.removeOnChangeListener(mCollectionStoreListener);
				mPlacesStore.removeOnChangeListener(mPlaceStoreListener);
			}
		}

		/**
		 * This fragment is added while its host is created, so it resumes after the host; the
		 * stores resume with it.
		 */
		@Override
		public void onResume()
		{
			super.onResume();
			resumeStore();
		}

		/**
		 * Does nothing until this fragment is resumed. The call made by setFilter inside create()
		 * therefore neither attaches listeners nor sends a request. The call from onResume does.
		 */
		private void resumeStore()
		{
			if (mCollectionStore != null && isResumed())
			{
				mPlacesStore.addOnChangeListener(mPlaceStoreListener);
				mCollectionStore.addOnChangeListener(mCollectionStoreListener);

				// A store is asked for data only when it reports idle(); otherwise resuming just
				// reattaches the listeners.
				if( mCollectionStore.idle() )
				{
					// The search radius comes from the region's bounding box and is narrowed to
					// float for the request, together with the filter's collection ids and the
					// store's offset and limit.
					double radius = MapUtils.getBoundsRadius(mRegion.boundingBox());
					SearchActionCreator.requestFeaturedCollections(getContext(), mCollectionStore.storeId(), mRegion.center(), (float) radius, mFilter.collectionIds, mCollectionStore.offset(), mCollectionStore.limit());
				}

				if( mPlacesStore.idle() )
				{
					// A region with a slug is requested by slug; otherwise it is requested by its
					// bounding box. The filter's place ids are sent in both cases.
					if( mRegion.slug != null )
					{
						PlaceActionCreator.requestRegionalPlaces(getContext(), mPlacesStore.storeId(), mRegion.slug, mFilter.placeIds);
					}
					else
					{
						PlaceActionCreator.requestRegionalPlaces(getContext(), mPlacesStore.storeId(), mRegion.boundingBox(), mFilter.placeIds);
					}
				}
			}
		}

		/**
		 * Replaces both stores. The old ones are unregistered and lose their listeners, and new
		 * ones are built and registered. resumeStore then requests fresh data if this fragment is
		 * currently resumed.
		 */
		public void setFilter(final Region region, final CityGuideFilter filter)
		{
			mRegion = region;
			mFilter = filter;

			destroyStore();
			mCollectionStore = new FeaturedCollectionsStore(0, 6);
			mPlacesStore = new RegionalPlacesStore();

			// Registration happens before resumeStore, so any request it sends targets stores that
			// are already registered.
			mCollectionStore.register();
			mPlacesStore.register();

			resumeStore();
		}
	}
}
