/*
 * Shows one place's details as a sectioned RecyclerView under a collapsing app bar whose scroll
 * offset fades in the toolbar, status bar scrim and drop shadow. Data lives in a
 * PlaceDetailStoreFragment reached by tag; kickstartDataLoading has action creators fill its
 * stores, and that fragment calls back onPlaceChange and the other listener methods, which push
 * results into the header and the section adapters. onNetworkStatusChanged, posted from onResume
 * and fired by the connectivity listener, rebuilds the list with an online or offline set of
 * sections whenever the cached status differs from the last one seen. Views must be bound in
 * onViewCreated before these callbacks run, since they touch the bound fields.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.actioncreators.CommentActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.PlaceActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.UserCollectionActionCreator;
import com.ixlezo.mobile.android.flux.store.PlaceIxlezoCommentsStore;
import com.ixlezo.mobile.android.flux.store.PlaceCollectionsStore;
import com.ixlezo.mobile.android.flux.store.PlacePhotosStore;
import com.ixlezo.mobile.android.flux.store.PlaceStore;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyComment;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.ShareUtils;
import com.ixlezo.mobile.android.util.ToastUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.contentcreation.ChooseCollectionActivity;
import com.ixlezo.mobile.android.view.contentcreation.WriteTipActivity;
import com.ixlezo.mobile.android.view.contentcreation.WriteTipFragment;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;
import com.ixlezo.mobile.android.view.detail.DetailHeader;
import com.ixlezo.mobile.android.view.detail.ViewAllPhotosActivity;
import com.ixlezo.mobile.android.view.detail.ViewAllPlacePhotosActivity;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;

import java.util.ArrayList;

public class PlaceDetailListFragment extends ToolbarFragment implements PlaceDetailStoreFragment.OnDataFragmentListener
{
	/**
	 * Used for both the collection chooser and the write-tip screen, which are started on the host
	 * activity; onActivityResult only acts on this code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_CONTENT_CREATION = 1;
	private static final int MAX_TIPS = 4;
	private static final int REQUEST_CODE_VIEW_PHOTOS = 7;
	private static final String ARG_BUSINESS_ID = "businessId";

	/**
	 * Filled by ButterKnife.bind in onViewCreated and nulled by ButterKnife.unbind in
	 * onDestroyView, so these are only usable while the view exists; they are package-private so
	 * the binder can assign them.
	 */
	@Bind(R.id.appbarlayout) AppBarLayout mAppBarLayout;
	@Bind(R.id.drop_shadow) View mDropShadow;
	@Bind(R.id.statusbar_scrim) View mStatusbarScrim;
	@Bind(R.id.place_detail_header) PlaceDetailHeader mHeaderView;
	@Bind(R.id.recycler_view) RecyclerView mRecyclerView;

	/**
	 * Owns the place, comments, photos and collections stores; it is found again by tag after
	 * recreation, so stores that already loaded are not requested again by kickstartDataLoading.
	 */
	PlaceDetailStoreFragment mDataFragment;
	/**
	 * Starts as the argument from newInstance and is replaced by the loaded place's id in
	 * onPlaceChange; every data request uses the current value.
	 */
	String mBusinessId = null;

	/**
	 * -1 means no list has been built for the current view yet; onViewCreated resets it for each
	 * new view.
	 */
	private int mLastNetworkStatus = -1;
	/**
	 * Registered in onResume and removed in onPause, so status changes are only followed while the
	 * fragment is resumed.
	 */
	private NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener()
	{
		@Override
		public void onNetworkStatusChange(int status)
		{
			onNetworkStatusChanged();
		}
	};

	/**
	 * Fades the toolbar in over the last 30% of the app bar's collapse. Example: range 200 and
	 * offset -170 give percent 0.85, alpha (0.85 - 0.7) / 0.3 = 0.5 and toolbarAlpha 127; at
	 * offset -100 percent is 0.5 and everything stays transparent.
	 */
	private AppBarLayout.OnOffsetChangedListener mOffsetChangeListener = new AppBarLayout.OnOffsetChangedListener()
	{
		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
		{
			// Calculate toolbar alpha based on threshold.
			float totalScrollRange = appBarLayout.getTotalScrollRange();
			// AppBarLayout reports offsets from 0 down to minus the scroll range, so the absolute
			// value runs from 0 to the full range. With a zero range and zero offset the result is
			// NaN, both comparisons below fail and alpha stays 0.
			float percent = (float)Math.abs(verticalOffset)/totalScrollRange;
			float alpha = 0.f;

			// Fade on last ~30% of collapsing.
			if (percent > 1)
			{
				// Overshoot past the range is pinned to fully opaque; exactly 1 reaches the same
				// value through the next branch, since (1 - 0.7) / 0.3 = 1.
				alpha = 1.f;
			}
			else if (percent > 0.7f)
			{
				alpha = (percent - 0.7f) / 0.3f;
			}

			// The scrim takes the 0..1 float, while the title and the background need a 0..255
			// int; the clamp keeps argb and setAlphaComponent in range.
			int toolbarAlpha = Math.max(0, Math.min(255, (int)(alpha * 255.f)));

			// Apply to statusbar scrim view.
			mStatusbarScrim.setAlpha(alpha);

			// Apply to toolbar title.
			getToolbar().setTitleTextColor(Color.argb(toolbarAlpha, 255, 255, 255));

			// Apply toolbar background opacity.
			int toolbarBackgroundColor = ContextCompat.getColor(getContext(), R.color.color_primary);
			// Keeps the primary color's RGB and replaces only its alpha, so the background fades
			// together with the title.
			toolbarBackgroundColor = ColorUtils.setAlphaComponent(toolbarBackgroundColor, toolbarAlpha);
			getToolbar().setBackgroundColor(toolbarBackgroundColor);

			// Dropshadow below toolbar.
			if (percent > .99)
			{
				// Shown only when fully or almost fully collapsed: with range 200, an absolute
				// offset of 199 gives 0.995 and shows it, while 198 gives exactly 0.99 and hides
				// it.
				mDropShadow.setVisibility(View.VISIBLE);
			}
			else
			{
				mDropShadow.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Makes the page-view event fire once per fragment instance, on the first loaded place.
	 */
	private boolean mReportedAnalytics = false;
	/**
	 * Recreated by initAdapters for each new view and reused across every list rebuild, so data
	 * set on them survives a switch between the online and offline layouts.
	 */
	private PlaceDetailInfoAdapter mInfoAdapter;
	PlaceDetailCollectionsAdapter mCollectionsSectionAdapter;
	private PlaceDealsEventsAdapter mDealsEventsAdapter;
	private PlaceDetailTipsAdapter mTipsAdapter;
	/**
	 * Kept apart from mTipsAdapter so comments from the offline store can be shown while offline.
	 */
	private PlaceDetailTipsAdapter mOfflineTipsAdapter;
	private PlaceRelatedAdapter mRelatedAdapter;

	/**
	 * Stores the id in the arguments so it survives fragment recreation; onCreate reads it back.
	 */
	public static PlaceDetailListFragment newInstance(String businessId)
	{
		PlaceDetailListFragment fragment = new PlaceDetailListFragment();
		Bundle b = new Bundle();
		b.putString(ARG_BUSINESS_ID, businessId);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setHasOptionsMenu(true);
		mBusinessId = getArguments().getString(ARG_BUSINESS_ID);

		// Grab/create the data fragment used to cache business ID/data.
		if (savedInstanceState != null)
		{
			// An earlier store fragment can only exist under the tag after recreation, so the
			// lookup is skipped on a first creation.
			mDataFragment = (PlaceDetailStoreFragment)getFragmentManager().findFragmentByTag(PlaceDetailStoreFragment.FRAGMENT_TAG);
		}
		// Covers both a first creation and a restore whose tagged fragment is gone. The reference
		// is kept directly, so it is usable before the asynchronous commit runs.
		if (mDataFragment == null)
		{
			mDataFragment = PlaceDetailStoreFragment.newInstance(mBusinessId);
			getFragmentManager().beginTransaction()
				.add(mDataFragment, PlaceDetailStoreFragment.FRAGMENT_TAG)
				.commit();
		}
	}

	/**
	 * Returns true when it issued a place request. It requests when the store is idle or failed,
	 * or when the device is online and the store's data was not fetched online, so data obtained
	 * offline is refreshed once a connection exists.
	 */
	private boolean startLoadingPlaceIfNeeded()
	{
		PlaceStore store = mDataFragment.placeStore();
		boolean manualLoading = false;

		if (store.idle() || store.failed() || (NetworkConnectivity.getInstance().isOnline() && !store.fetchedWhenOnline()))
		{
			PlaceActionCreator.requestPlace(getActivity(), mBusinessId, mDataFragment.placeStore().storeId());
			manualLoading = true;
		}

		return manualLoading;
	}

	final void onNetworkStatusChanged()
	{
		// Record the new status in the event anything relies on it.
		int newStatus = NetworkConnectivity.getInstance().getCachedStatus();
		// mLastNetworkStatus starts at -1, so the first call after view creation rebuilds the list
		// unless the cached status is itself -1. Repeated reports of the same status do nothing.
		if (mLastNetworkStatus != newStatus)
		{
			mLastNetworkStatus = newStatus;

			// Kick off loading if necessary.
			kickstartDataLoading();

			// Make sure the view doesn't recycle or retain any views in case the state is changing.
			mRecyclerView.getRecycledViewPool().clear();

			// Recreate the adapter and apply it to the list view.
			mRecyclerView.setAdapter(createSectionedAdapter());
		}
	}

	/**
	 * Each store is requested only when idle or failed, so a request already in flight or a loaded
	 * store is left alone; limit and offset come from the store itself, so the store decides which
	 * page is asked for.
	 */
	private void kickstartDataLoading()
	{
		// Kickstart requesting of data if needed.
		startLoadingPlaceIfNeeded();

		PlaceIxlezoCommentsStore ixlezoStore = mDataFragment.ixlezoCommentsStore();
		if (ixlezoStore.idle() || ixlezoStore.failed())
		{
			PlaceActionCreator.requestIxlezoComments(getContext(), mBusinessId, ixlezoStore.storeId(), ixlezoStore.limit(), ixlezoStore.offset());
		}

		PlaceIxlezoCommentsStore offlineStore = mDataFragment.offlineCommentsStore();
		if (offlineStore.idle() || offlineStore.failed())
		{
			PlaceActionCreator.requestOfflineComments(getContext(), mBusinessId, offlineStore.storeId(), offlineStore.limit(), offlineStore.offset());
		}

		PlacePhotosStore photosStore = mDataFragment.ixlezoPhotosStore();
		if (photosStore.idle() || photosStore.failed())
		{
			PlaceActionCreator.requestIxlezoPhotos(getContext(), mBusinessId, photosStore.storeId(), photosStore.limit(), photosStore.offset());
		}

		PlaceCollectionsStore collectionsStore = mDataFragment.collectionsStore();
		if (collectionsStore.idle() || collectionsStore.failed())
		{
			UserCollectionActionCreator.requestCollectionsWithPlace(getContext(), mBusinessId, collectionsStore.storeId(), collectionsStore.limit(), collectionsStore.offset());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_place_detail_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Must run first, because every later step in this method uses bound fields.
		ButterKnife.bind(this, view);

		// Data.
		mDataFragment.setOnDataFragmentListener(this);

		// Header.
		mAppBarLayout.addOnOffsetChangedListener(mOffsetChangeListener);

		mHeaderView.setOnItemClickListener(new DetailHeader.OnItemClickListener()
		{
			@Override
			public void onItemClick(ImageView imageView)
			{
				onHeaderClicked();
			}
		});

		// Content.
		initAdapters();
		// The new view has no adapter yet, so the next status check must rebuild the list.
		mLastNetworkStatus = -1;
		// Listeners are attached after initAdapters because it replaces the adapter instances.
		mInfoAdapter.setListener(mInfoListener);
		mTipsAdapter.setListener(mCommentViewListener);
		// No adapter is set here; the list stays empty until onNetworkStatusChanged runs from the
		// check posted in onResume.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Listeners are detached before unbind nulls the fields they are reached through.
		mHeaderView.setOnItemClickListener(null);
		mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangeListener);
		mInfoAdapter.setListener(null);

		// Stops store callbacks from touching views that are about to be unbound.
		mDataFragment.setOnDataFragmentListener(null);
		ButterKnife.unbind(this);
	}

	private void initAdapters()
	{
		mInfoAdapter = new PlaceDetailInfoAdapter();
		mCollectionsSectionAdapter = new PlaceDetailCollectionsAdapter(mNextCollectionsPageAdapter);
		mDealsEventsAdapter = new PlaceDealsEventsAdapter();
		mTipsAdapter = new PlaceDetailTipsAdapter(MAX_TIPS, true, 3);
		mOfflineTipsAdapter = new PlaceDetailTipsAdapter(MAX_TIPS, true, 3);
		// Both tips adapters are built alike; only this one has its network status set to false.
		mOfflineTipsAdapter.setNetworkStatus(false);
		mRelatedAdapter = new PlaceRelatedAdapter();
	}

	/**
	 * Section order is list order. Online the sections are info, collections, deals and events,
	 * tips and related places; offline they are info, offline tips and a new
	 * PlaceDetailOfflineViewAdapter. The member adapters are shared by both layouts, so their data
	 * carries over.
	 */
	private SectionedAdapter createSectionedAdapter()
	{
		SectionedAdapter adapter = new SectionedAdapter();
		boolean online = NetworkConnectivity.getInstance().isOnline();

		if (online)
		{
			adapter.addSection(mInfoAdapter);
			adapter.addSection(mCollectionsSectionAdapter);
			adapter.addSection(mDealsEventsAdapter);
			adapter.addSection(mTipsAdapter);
			adapter.addSection(mRelatedAdapter);
		}
		else
		{
			adapter.addSection(mInfoAdapter);
			adapter.addSection(mOfflineTipsAdapter);
			adapter.addSection(new PlaceDetailOfflineViewAdapter());
		}

		return adapter;
	}

	private PlaceDetailInfoView.Listener mInfoListener = new PlaceDetailInfoView.Listener()
	{
		@Override
		public void onAddToMap()
		{
			addToMapClicked();
		}
	};

	/**
	 * Paging hooks for the collections section; retrieveNextPage skips the request while a page is
	 * already loading, so repeated scroll triggers don't duplicate it.
	 */
	private PagedAdapter.NextPageAdapter mNextCollectionsPageAdapter = new PagedAdapter.NextPageAdapter()
	{
		@Override
		public boolean isLoading()
		{
			return mDataFragment.collectionsStore().loading();
		}

		@Override
		public void retrieveNextPage()
		{
			PlaceCollectionsStore collectionsStore = mDataFragment.collectionsStore();
			if (!collectionsStore.loading())
			{
				UserCollectionActionCreator.requestCollectionsWithPlace(getContext(), mBusinessId, collectionsStore.storeId(), collectionsStore.limit(), collectionsStore.offset());
			}
		}

		@Override
		public boolean hasMoreData()
		{
			return mDataFragment.collectionsStore().hasMore();
		}
	};

	/**
	 * Routes actions on online tip rows; onDelete and onToggleLike go through fragment methods
	 * that add the upsell check, analytics and failure toasts.
	 */
	private PlaceDetailTipsAdapter.Listener mCommentViewListener = new PlaceDetailTipsAdapter.Listener()
	{
		@Override
		public void onUserClick(Comment comment)
		{
			Intent userIntent = IntentUtils.getUserIntent(getActivity(), comment.mUser.getId());
			startActivity(userIntent);
		}

		@Override
		public void onPhotoClick(Comment comment)
		{
			// The lightbox gets a one-item list built from the comment and opens at index 0.
			ArrayList<PhotoItem> photos = new ArrayList<>();
			photos.add(new PhotoItemIxlezo(comment));
			PhotoLightboxActivity.startActivity(photos, getActivity(), 0, null, null, null);
		}

		@Override
		public void onCommentClick(Comment comment)
		{
			Intent intent = CommentDetailActivity.getIntent(getContext(), comment.mCommentId, false);
			startActivity(intent);
		}

		@Override
		public void onReplyClicked(Comment comment)
		{
			// Opens the same screen as onCommentClick; the true flag is the only difference for a
			// reply.
			Intent intent = CommentDetailActivity.getIntent(getContext(), comment.mCommentId, true);
			startActivity(intent);
		}

		@Override
		public void onDelete(Comment comment)
		{
			onDeleteComment(comment);
		}

		@Override
		public void onToggleLike(Comment comment)
		{
			PlaceDetailListFragment.this.onToggleLike(comment);
		}

		@Override
		public void onWriteTipClicked()
		{
			writeTipClicked();
		}
	};

	/**
	 * Opens the full photo list only when the device is online and the place is loaded. Store
	 * photos and third-party photos are summed: 0 store photos plus 3 external ones gives 3 and
	 * opens; 0 plus 0 opens nothing, though the tap has already been tracked.
	 */
	final void onHeaderClicked()
	{
		Place place = mDataFragment.placeStore().get();

		// Only do this if not offline.
		if (place != null && !NetworkConnectivity.getInstance().isOffline())
		{
			reportAnalyticsPhotoTap();

			int totalPhotos = mDataFragment.ixlezoPhotosStore().size();
			if (place != null && place.mExternalMeta != null)
			{
				totalPhotos += place.mExternalMeta.getPhotos().size();
			}

			// Start the passed photos in a PhotoLightboxActivity.
			if (totalPhotos != 0)
			{
				// build analytics stuff to pass in
				PhotoLightboxActivity.AnalyticsInfo analyticsInfo = new PhotoLightboxActivity.AnalyticsInfo();
				analyticsInfo.mAnalyticsType = PhotoLightboxActivity.AnalyticsInfo.TYPE_BUSINESS;
				analyticsInfo.mLabel = place.getId();
				analyticsInfo.mDescription = place.getName();

				Intent i = ViewAllPlacePhotosActivity.createIntent(getActivity(), place);
				i.putExtra(ViewAllPhotosActivity.KEY_ANALYTICS_INFO, analyticsInfo);
				startActivityForResult(i, REQUEST_CODE_VIEW_PHOTOS);
			}
		}
	}

	/**
	 * Does nothing before the place loads; a session without a user is tracked with an empty
	 * username.
	 */
	final void addToMapClicked()
	{
		Place place = mDataFragment.placeStore().get();
		if (place != null)
		{
			User user = SessionManager.getInstance(getActivity()).getCurrentUser();
			String username = (user == null ? "" : user.mUsername);

			AnalyticsManager.trackEvent(getContext(),
				"bizdetail", "bizdetail-add",
				username, place.getId());

			Intent intent = ChooseCollectionActivity.getIntent(getActivity(), place);
			// Started on the activity, not the fragment, with the shared content-creation code.
			getActivity().startActivityForResult(intent, REQUEST_CODE_CONTENT_CREATION);
		}
	}

	/**
	 * Same flow as addToMapClicked, with a different event and target screen.
	 */
	final void writeTipClicked()
	{
		Place place = mDataFragment.placeStore().get();
		if (place != null)
		{
			User user = SessionManager.getInstance(getActivity()).getCurrentUser();
			String username = (user == null ? "" : user.mUsername);

			AnalyticsManager.trackEvent(getContext(),
				"bizdetail", "bizdetail-addtip",
				username, place.getId());

			Intent intent = WriteTipActivity.getIntent(getActivity(), place);
			getActivity().startActivityForResult(intent, REQUEST_CODE_CONTENT_CREATION);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with removeListener in onPause.
		NetworkConnectivity.getInstance().addListener(mNetworkListener);

		// The check is posted rather than called, so it runs on a later main-thread message after
		// onResume returns. Because onViewCreated resets mLastNetworkStatus, the first check after
		// a new view rebuilds the list; a plain resume with an unchanged status does not.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				onNetworkStatusChanged();
			}
		});

		// Resume updates from our data fragment.
		mDataFragment.setOnDataFragmentListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		NetworkConnectivity.getInstance().removeListener(mNetworkListener);

		// Stop updates from our data fragment.
		mDataFragment.setOnDataFragmentListener(null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.place_detail, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		// Starts true so the share case reports the item as handled; other items take the
		// superclass answer.
		boolean handled = true;

		switch (menuItem.getItemId())
		{
			case R.id.action_share:
				sharePlace();
				break;

			default:
				handled = super.onOptionsItemSelected(menuItem);
				break;
		}

		return handled;
	}

	/**
	 * Does nothing until the place is loaded; the share text combines the place name and the
	 * place's deep link.
	 */
	private void sharePlace()
	{
		Place place = mDataFragment.placeStore().get();
		if (place != null)
		{
			String deepLink = place.getDeepLink(getActivity());
			String shareText = getActivity().getString(R.string.share_business_text, place.getName(), deepLink);
			String title = getActivity().getString(R.string.share_business_subject, place.getName());
			ShareUtils.showShareSheet(getActivity(), shareText, title);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful content-creation result whose extras carry the write-tip marker can
		// trigger the review upsell; other results are ignored.
		if (requestCode == REQUEST_CODE_CONTENT_CREATION && resultCode == Activity.RESULT_OK)
		{
			if (data != null && data.getParcelableExtra(WriteTipFragment.RESULT_KEY_MARKER) != null)
			{
				ReviewUpsellUtils.showUpsellDialogIfReady(getActivity());
			}
		}

	}

	private void reportAnalyticsPhotoTap()
	{
		// The id and name fall back to empty strings when no place is loaded, so the event is
		// still sent.
		String placeId = "";
		String placeName = "";

		Place place = mDataFragment.placeStore().get();
		if (place != null)
		{
			placeId = place.getId();
			placeName = place.getName();
		}

		AnalyticsManager.trackEvent(getActivity(),
			"bizdetail", "bizdetail-phototap",
			placeId, placeName);
	}

	final void onToggleLike(Comment comment)
	{
		// The like only proceeds when presentIfNeeded returns false.
		if (!UpsellDialog.presentIfNeeded(getContext()))
		{
			String username = SessionManager.getInstance(getContext()).getCurrentUser().mUsername;
			boolean isLiked = true;

			// The new state is the inverse of the current one: a liked comment is unliked and
			// tracked with value 0, otherwise it is liked and tracked with 1.
			if (comment.mLiked)
			{
				isLiked = false;
			}

			int value = isLiked ? 1 : 0;

			AnalyticsManager.trackEvent(getContext(),
				"bizdetail", "bizdetail-tiplike",
				comment.mObjectId, value, username);

			// The context and the intended state are captured as finals so the failure toast,
			// which can fire later, can say which action failed.
			final Context context = getContext();
			final boolean finalIsLiked = isLiked;
			CommentActionCreator.toggleCommentLike(context, comment,
				new CommentActionCreator.CompletionListener()
				{
					@Override
					public void onActionSucceeded()
					{
					}

					@Override
					public void onActionFailed()
					{
						ToastUtils.showToastForTipLikeFailed(context, finalIsLiked);
					}
				});
		}
	}

	final void onDeleteComment(Comment comment)
	{
		final Context context = getContext();
		// Success needs no handling here; only a failure is reported, with a long toast.
		CommentActionCreator.deleteComment(context, comment,
			new CommentActionCreator.CompletionListener()
			{
				@Override
				public void onActionSucceeded()
				{

				}

				@Override
				public void onActionFailed()
				{
					Toast.makeText(context, R.string.prompt_couldnt_delete_tip, Toast.LENGTH_LONG).show();
				}
			}
		);
	}

	/*********************************************************************************
	 * Store update listener, implements PlaceDetailStoreFragment.OnDataFragmentListener.
	 *********************************************************************************/

	@Override
	public void onPlaceChange(PlaceStore store)
	{
		// Ignores every store state except loaded. The tip sections are refreshed here only if
		// their stores finished first, because the comment callbacks skip the update while no
		// place is loaded; this call catches them up.
		if (store.loaded())
		{
			Place place = mDataFragment.placeStore().get();

			if (!mReportedAnalytics)
			{
				mReportedAnalytics = true;

				AnalyticsManager.trackEvent(getContext(), "bizdetail", "bizdetail",
					place.getId(), place.getCategoryId(), place.getName());
			}

			// Later requests, such as collection paging, use the loaded id from here on.
			mBusinessId = place.getId();

			// Header.
			getToolbar().setTitle(place.getName());
			mHeaderView.setData(place);

			// Content.
			mInfoAdapter.setData(place);
			mDealsEventsAdapter.setPlace(place);

			// Third-party photos.
			if (place.mExternalMeta != null)
			{
				// Third-party photos are added only when the place carries external metadata.
				mHeaderView.setThirdPartyPhotos(place.mExternalMeta.getPhotos());
			}

			// Ixlezo comments.
			if (mDataFragment.ixlezoCommentsStore().loaded())
			{
				updateTipsAdapter();
			}

			if (mDataFragment.offlineCommentsStore().loaded())
			{
				updateOfflineTipsAdapter();
			}

			if (place.mRelatedBusinesses != null)
			{
				mRelatedAdapter.setData(place.mRelatedBusinesses);
			}

			// Attempt to display collections containing the place.
			mCollectionsSectionAdapter.setData(place, mDataFragment.collectionsStore().get());
		}
	}

	private void updateTipsAdapter()
	{
		// Third-party comments are only shown once the Ixlezo comments store has loaded or failed.
		boolean onlineResults = (mDataFragment.ixlezoCommentsStore().loaded() || mDataFragment.ixlezoCommentsStore().failed());
		Place place = mDataFragment.placeStore().get();
		// Without a place nothing is set; onPlaceChange repeats this once the place has loaded.
		if (place != null)
		{
			ArrayList<ThirdPartyComment> externalComments = null;
			if (place.mExternalMeta != null)
			{
				externalComments = place.mExternalMeta.getComments();
			}

			mTipsAdapter.setData(place, mDataFragment.ixlezoCommentsStore().get(), onlineResults ? externalComments : null);
		}
	}

	private void updateOfflineTipsAdapter()
	{
		Place place = mDataFragment.placeStore().get();
		if (place != null)
		{
			// Offline tips never include third-party comments.
			mOfflineTipsAdapter.setData(place, mDataFragment.offlineCommentsStore().get(), null);
		}
	}

	// Implements methods from OnDataFragmentListener.
	@Override
	public void onIxlezoCommentsChanged(PlaceIxlezoCommentsStore store)
	{
		updateTipsAdapter();
	}

	@Override
	public void onOfflineCommentsChanged(PlaceIxlezoCommentsStore store)
	{
		updateOfflineTipsAdapter();
	}

	@Override
	public void onIxlezoPhotosChanged(PlacePhotosStore store)
	{
		// A failed load still passes the store's current contents to the header; loading states
		// are skipped.
		if (store.loaded() || store.failed())
		{
			mHeaderView.setIxlezoPhotos(store.get());
		}
	}

	@Override
	public void onCollectionsChanged(final PlaceCollectionsStore store)
	{
		// Postpone updating until the list view processes its queue.
		mRecyclerView.post(new Runnable()
		{
			@Override
			public void run()
			{
				// This runs later, so the place is checked at run time; until the place loads,
				// onPlaceChange sets the collections instead.
				if (mDataFragment.placeStore().get() != null)
				{
					mCollectionsSectionAdapter.setData(mDataFragment.placeStore().get(), store.get());
				}
			}
		});
	}
}
