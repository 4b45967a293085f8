/*
 * Shows a user's profile as a collapsing header with the user's details and photos over a grid of
 * the user's own and saved collections. Data comes from a headless UserDetailDataFragment, which
 * is added in onCreate or found again by tag after recreation; it calls back onUserLoaded and
 * onPhotosLoaded, and its two list stores notify listeners that refresh the adapter and the
 * loading and empty overlays. A database observer reloads the user, or a collection already shown,
 * when a matching id is inserted locally. Results from the collection detail, new collection and
 * followers screens update the adapter and the user's counts.
 */
package com.ixlezo.mobile.android.view.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.CollectionsMultiListAdapter;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.data.Db;
import com.ixlezo.mobile.android.model.data.DbObserver;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.ResourcesUtils;
import com.ixlezo.mobile.android.util.adapter.listener.OnUserClickListener;
import com.ixlezo.mobile.android.view.FollowersActivity;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.UserFavoritesActivity;
import com.ixlezo.mobile.android.view.cards.ExploreCardView;
import com.ixlezo.mobile.android.view.cards.UserCollectionCardView;
import com.ixlezo.mobile.android.view.contentcreation.CollectionEditActivity;

import java.util.ArrayList;
import java.util.List;

public class UserDetailListFragment extends ToolbarFragment implements
		UserDetailDataFragment.OnDataFragmentListener,
		UserDetailListHeaderView.HeaderListener {

	/**
	 * Argument keys written by newInstance; onCreate and onResume read the user id back under
	 * ARG_USER_ID.
	 */
	private static final String ARG_USER_ID = "userId";
	private static final String ARG_TAB = "tab";

	/**
	 * Request codes that onActivityResult uses to tell which launched screen is returning a
	 * result.
	 */
	private static final int REQUEST_CODE_COLLECTION_DETAIL = 1;
	private static final int REQUEST_CODE_NEW_COLLECTION = 2;
	private static final int REQUEST_CODE_FOLLOW_ACTIVITY = 3;

	public static final int TAB_POSITION_COLLECTIONS = 0;
	public static final int TAB_POSITION_TIPS = 1;
	public static final int TAB_POSITION_FAVORITES = 2;

	/**
	 * onCreate reads the arguments without a null check, so the fragment must be created through
	 * this method or arguments must be set the same way.
	 */
	public static UserDetailListFragment newInstance(final String userId, final int tab) {
		UserDetailListFragment fragment = new UserDetailListFragment();

		Bundle args = new Bundle();
		args.putString(ARG_USER_ID, userId);
		args.putInt(ARG_TAB, tab);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Bound views are assigned in onViewCreated and cleared in onDestroyView, so they are null
	 * outside that window.
	 */
	@Bind(R.id.appbarlayout) AppBarLayout mAppBarLayout;
	@Bind(R.id.collapsing_layout) CollapsingToolbarLayout mCollapsableToolbarLayout;
	@Bind(R.id.recycler_view) RecyclerView mLockableMultiRecyclerView;
	@Bind(R.id.user_list_header)
	UserDetailListHeaderView mUserDetailListHeaderView;
	@Bind(R.id.add_button) FloatingActionButton mFloatingActionButton;
	@Bind(R.id.user_detail_header) UserDetailHeader mHeaderView;

	@Bind(R.id.statusbar_scrim) View mStatusbarScrim;
	@Bind(R.id.toolbar_shadow) View mToolbarShadow;
	@Bind(R.id.toolbar) Toolbar mToolbar;

	@Bind(R.id.loader)View mLoadingView;
	@Bind(R.id.list_empty_layout) View mEmptyView;

	/**
	 * Created only in setupAdapters after a user has loaded, so it stays null before that;
	 * onResume and the database observer check for this.
	 */
	CollectionsMultiListAdapter mCollectionsAdapter;

	/**
	 * Headless fragment that owns the user request and both collection stores; it is kept in the
	 * fragment manager so it survives recreation.
	 */
	UserDetailDataFragment mDataFragment;

	/**
	 * Null until the first onUserLoaded; replaced on every later load, including reloads triggered
	 * by the database observer.
	 */
	User mUser;

	private OnUserDetailFragmentListener mListener;

	private MenuItem mFollowMenuItem;
	private MenuItem mUnfollowMenuItem;
	/**
	 * Set once the options menu is inflated; bindMenu does nothing until this and mUser are both
	 * set.
	 */
	private boolean mMenuLoaded;

	private final DbObserver mDbObserver = new DbObserver() {
		@Override
		public void onInsert(final String s) {
			// The user id comparison ignores case, while the collection check below uses the
			// adapter's contains on the exact id.
			if (mUser != null && s != null && s.equalsIgnoreCase(mUser.getId())) {
				// Reads the user from the local database off the main thread, then reruns the full
				// onUserLoaded path on the main thread.
				new AsyncTask<Void, Void, User>() {
					@Override
					protected User doInBackground(Void... params) {
						return DbUtils.get(getActivity(), s, User.class);
					}

					@Override
					protected void onPostExecute(User user) {
						super.onPostExecute(user);
						if (user != null) {
							onUserLoaded(user);
						}
					}
				}.execute();
			} else {
				if (s != null && mCollectionsAdapter != null && mCollectionsAdapter.getCollectionIds() != null && mCollectionsAdapter.getCollectionIds().contains(s)) {
					new AsyncTask<Void, Void, UserCollection>() {
						@Override
						protected UserCollection doInBackground(Void... params) {
							return DbUtils.get(getActivity(), s, UserCollection.class);
						}

						@Override
						protected void onPostExecute(UserCollection collection) {
							super.onPostExecute(collection);
							// The collections count is raised only when the adapter returns true
							// for this collection.
							if (mCollectionsAdapter.addOrReplaceCollection(collection) && mUser != null) {
								mUser.mCollectionsCount++;
							}
						}
					}.execute();
				}
			}
		}

		@Override
		public void onRemove(String s) {
		}

		@Override
		public String getTag() {
			// Tag by which Db identifies this observer.
			return UserDetailListFragment.class.getName();
		}
	};

	/**
	 * Registered in setupAdapters and removed in onDestroyView; it pushes the store's items and
	 * hasMore flag into the adapter and then recomputes both overlays.
	 */
	private Store.OnChangeListener mUserCollectionsStoreListener = new Store.OnChangeListener() {
		@Override
		public void onChange() {
			mCollectionsAdapter.setUserCollections(mDataFragment.collectionsStore().get(),
												   mDataFragment.collectionsStore().hasMore());
			checkLoadingState();
			checkEmptyState();

		}
	};

	private Store.OnChangeListener mSavedUserCollectionsStoreListener = new Store.OnChangeListener() {
		@Override
		public void onChange() {
			mCollectionsAdapter.setFollowedCollections(mDataFragment.savedCollectionsStore()
																	.get(),
													   mDataFragment.savedCollectionsStore()
																	.hasMore());
			checkLoadingState();
			checkEmptyState();

		}
	};

	/**
	 * The adapter asks for further pages here, and the data fragment loads the next page of the
	 * matching store.
	 */
	private CollectionsMultiListAdapter.OnDataListener mAdapterDataListener = new CollectionsMultiListAdapter.OnDataListener() {
		@Override
		public void getMoreUserCollections(final CollectionsMultiListAdapter adapter, final String last) {
			mDataFragment.getMoreUserCollections();
		}

		@Override
		public void getMoreFollowedCollections(final CollectionsMultiListAdapter adapter, final String last) {
			mDataFragment.getMoreFollowedCollections();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the arguments.
		Bundle arguments = getArguments();
		String userId = arguments.getString(ARG_USER_ID);

		// Without saved state the data fragment is new and gets added. After recreation the
		// fragment manager has already restored it, so it is looked up by tag rather than added a
		// second time.
		if (savedInstanceState == null) {
			mDataFragment = UserDetailDataFragment.newInstance(userId);
			getFragmentManager().beginTransaction()
								.add(mDataFragment, UserDetailDataFragment.FRAGMENT_TAG)
								.commit();
		} else {
			mDataFragment = (UserDetailDataFragment) getFragmentManager().findFragmentByTag(UserDetailDataFragment.FRAGMENT_TAG);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If we're default user we need to override to the current user
		if (getArguments() != null && SessionManager.isDefaultUserId(getArguments().getString(ARG_USER_ID))) {
			User currentUserOrDefault = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
			String userId = currentUserOrDefault.getId();
			mDataFragment.reset(userId);
		}
		if(mHeaderView != null) {
			mHeaderView.resetPhotoLocation();
		}

		mDataFragment.requestUser();

		// After a return to the screen the adapter already exists, so it is refilled from the
		// stores' current contents without waiting for a change event.
		if (mCollectionsAdapter != null) {
			mCollectionsAdapter.setUserCollections(mDataFragment.collectionsStore().get(),
												   mDataFragment.collectionsStore().hasMore());
			mCollectionsAdapter.setFollowedCollections(mDataFragment.savedCollectionsStore()
																	.get(),
													   mDataFragment.savedCollectionsStore()
																	.hasMore());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Makes the host call onCreateOptionsMenu, which sets up the follow and unfollow items.
		setHasOptionsMenu(true);

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_user_detail_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run first, because every line below uses bound fields.
		ButterKnife.bind(this, view);

		// Start with a transparent toolbar background and title
		getToolbar().setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
		getToolbar().setTitleTextColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

		// Listen for data and header events
		mDataFragment.setOnDataFragmentListener(this);
		mUserDetailListHeaderView.setHeaderListener(this);

		Db.getInstance(getActivity()).registerDbObserver(mDbObserver);

		mAppBarLayout.addOnOffsetChangedListener(mOffsetChangeListener);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Undoes the registrations made in onViewCreated and setupAdapters; unbinding comes last
		// because the earlier lines still use bound views.
		mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangeListener);

		mDataFragment.setOnDataFragmentListener(null);

		mDataFragment.collectionsStore()
					 .removeOnChangeListener(mUserCollectionsStoreListener);
		mDataFragment.savedCollectionsStore()
					 .removeOnChangeListener(mSavedUserCollectionsStoreListener);

		mUserDetailListHeaderView.setHeaderListener(null);
		Db.getInstance(getActivity()).removeDbObserver(mDbObserver);

		ButterKnife.unbind(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement OnUserDetailFragmentListener, otherwise attaching
			// fails with a ClassCastException that names the context.
			mListener = (OnUserDetailFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
							+ " must implement OnUserDetailFragmentListener");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.user_detail, menu);
		mFollowMenuItem = menu.findItem(R.id.action_follow);
		mUnfollowMenuItem = menu.findItem(R.id.action_unfollow);
		// The user may already be loaded by the time the menu exists, so the menu is bound right
		// away.
		mMenuLoaded = true;
		bindMenu();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

			// Follow and unfollow share one path, because toggleFollow flips whatever state mUser
			// currently has; the item counts as handled either way.
			case R.id.action_follow:
			case R.id.action_unfollow:
				if (!UpsellDialog.presentIfNeeded(getActivity())) {
					toggleFollow();
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	//
	// Loading Logic
	//

	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	private void showEmpty() {
		mEmptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmpty() {
		mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing until both the user and the menu exist. On the viewer's own profile both items
	 * are hidden. Otherwise at most one is shown: for example, followed true and suppressed false
	 * shows only unfollow, and suppressed true hides both.
	 */
	final void bindMenu() {
		if (mUser != null && mMenuLoaded) {
			boolean followed = mUser.mFollowed;
			boolean suppressed = mUser.shouldBeSuppressed();
			User currentUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
			if(currentUser != null && currentUser.getId().equals(mUser.getId())){
				mFollowMenuItem.setVisible(false);
				mUnfollowMenuItem.setVisible(false);
			}
			else {
				mFollowMenuItem.setVisible(!followed && !suppressed);
				mUnfollowMenuItem.setVisible(followed && !suppressed);
			}
		}
	}

	/**
	 * Needs a loaded user, an existing view and an adapter from setupAdapters. It fills both
	 * headers, hands the user id to the adapter and starts its loading, and shows the add button
	 * only on the viewer's own profile.
	 */
	final void bindView() {
		if (mUser != null && getView() != null) {
			// The header
			mHeaderView.setData(mUser);
			mUserDetailListHeaderView.setUser(mUser);
			mUserDetailListHeaderView.setVisibility(View.VISIBLE);

			// Pass along the id to the adapter and fetch the first batch of collections
			mCollectionsAdapter.setUserId(mUser.getId());
			mCollectionsAdapter.beginLoading();
			mLockableMultiRecyclerView.getAdapter().notifyDataSetChanged();

			// If this is the current user, show the button
			User currentUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
			if(currentUser != null && mUser != null && currentUser.getId().equals(mUser.getId())) {
				mFloatingActionButton.setVisibility(View.VISIBLE);
			} else {
				mFloatingActionButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Sends the opposite of the current follow state. Local state changes only on success. For
	 * example, with mFollowed false and 10 followers, a success sets mFollowed true and the count
	 * to 11, then rebinds the menu and views. An error leaves everything unchanged.
	 */
	private void toggleFollow() {
		if(!UpsellDialog.presentIfNeeded(getActivity()) && mUser != null) {
			final boolean follow = !mUser.mFollowed;

			VolleyManager.getInstance(getActivity()).getRequestQueue().add(
					ActivityItemRequest.newFollowUserRequest(getActivity(),
															 mUser.getId(),
															 follow,
															 new Response.Listener<Integer>() {
																 @Override
																 public void onResponse(Integer response) {
																	 mUser.mFollowed = follow;
																	 mUser.setFollowersCount(mUser.mFollowersCount + (follow ? 1 : -1));
																	 bindMenu();
																	 bindView();
																 }
															 },
															 new Response.ErrorListener() {
																 @Override
																 public void onErrorResponse(VolleyError error) {

																 }
															 }));
		}
	}

	/**
	 * Also true when no user has loaded yet, so clicks made before loading lead to the upsell
	 * rather than to a null user.
	 */
	final boolean isDefaultUser() {
		return mUser == null || SessionManager.isDefaultUserId(mUser.getId());
	}

	/**
	 * The loader stays visible only while both stores are loading; as soon as either one stops, it
	 * is hidden.
	 */
	final void checkLoadingState() {
		boolean userCollectionsLoading = mDataFragment.collectionsStore().loading();
		boolean savedCollectionLoading = mDataFragment.savedCollectionsStore().loading();

		if (userCollectionsLoading && savedCollectionLoading) {
			showLoading();
		} else {
			hideLoading();
		}
	}

	/**
	 * The empty view needs both stores loaded with zero items and the adapter reporting no items;
	 * any one item or a store still loading hides it.
	 */
	final void checkEmptyState() {
		ListStore userCollectionsStore = mDataFragment.collectionsStore();
		ListStore savedCollectionsStore = mDataFragment.savedCollectionsStore();

		if (userCollectionsStore.loaded()
				&& userCollectionsStore.size() == 0
				&& savedCollectionsStore.loaded()
				&& savedCollectionsStore.size() == 0
				&& mCollectionsAdapter.getItemCount() == 0) {
			showEmpty();
		} else {
			hideEmpty();
		}
	}

	//
	// Private
	//

	private void setupAdapters() {
		// Nothing is built once the activity is gone or being destroyed.
		if(getActivity() == null ||  getActivity().isDestroyed()) {
			return;
		}

		// A fresh adapter built around the current user; each call replaces the previous one.
		mCollectionsAdapter = new CollectionsMultiListAdapter(getActivity(), mUser);
		mCollectionsAdapter.setOnDataListener(mAdapterDataListener);

		mCollectionsAdapter.setOnUserClickListener(new OnUserClickListener() {
			@Override
			public void onUserClicked(String userId) {
				startActivity(IntentUtils.getUserIntent(getActivity(), userId));
			}
		});

		mCollectionsAdapter.setOnCardClickListener(new ExploreCardView.OnCardClickListener<UserCollectionCardView>() {
			@Override
			public void onCardClick(UserCollectionCardView view) {
				// A default user gets the upsell instead of the collection detail.
				if(isDefaultUser()) {
					UpsellDialog.presentIfNeeded(getActivity());
				} else {
					Intent intent = IntentUtils.getCollectionIntent(getActivity(), view.getData().getId());
					startActivityForResult(intent, REQUEST_CODE_COLLECTION_DETAIL);
				}
			}
		});

		mDataFragment.collectionsStore().addOnChangeListener(mUserCollectionsStoreListener);

		mDataFragment.savedCollectionsStore()
					 .addOnChangeListener(mSavedUserCollectionsStoreListener);

		// Column count comes from a dimension resource, with 2 used when it cannot be read.
		int cardsAcross = (int) ResourcesUtils.getFloat(getResources(), R.dimen.explore_default_cards_across, 2f);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), cardsAcross);


		mLockableMultiRecyclerView.setLayoutManager(gridLayoutManager);
		mLockableMultiRecyclerView.setAdapter(mCollectionsAdapter);
	}

	/**
	 * Fades in the scrim, the shadow, the white title and the primary-colored toolbar background
	 * as the app bar collapses.
	 */
	private AppBarLayout.OnOffsetChangedListener mOffsetChangeListener = new AppBarLayout.OnOffsetChangedListener() {
		@Override
		public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
			// Scrolled fraction measured against the range left above the toolbar. For example,
			// with a scroll range of 600 and a toolbar height of 100, an offset of -300 gives 300
			// / 500 = 0.6.
			float offsetPercentage = ((float)Math.abs(verticalOffset)) / (appBarLayout.getTotalScrollRange() - mToolbar.getHeight());

			float alpha = 0;

			// Fade in between 50 and 70 percent of the scroll range
			if(offsetPercentage > 0.7f) {
				alpha = 1.0f;
			} else if(offsetPercentage > 0.5f) {
				// Linear ramp between the two thresholds: 0.6 gives (0.6 - 0.5) / 0.2 = 0.5, so
				// alphaColor becomes 127.
				alpha = (offsetPercentage - 0.5f) / (0.7f - 0.5f);
			}

			// Clamped to 0..255 so the argb and alpha calls below get a valid byte value.
			int alphaColor = Math.max(0, Math.min(255, (int)(alpha * 255)));
			mStatusbarScrim.setAlpha(alpha);
			mToolbarShadow.setAlpha(alpha);

			mToolbar.setTitleTextColor(Color.argb(alphaColor, 255, 255, 255));

			int primaryColor = ContextCompat.getColor(getContext(), R.color.color_primary);
			int primaryFinalColor = ColorUtils.setAlphaComponent(primaryColor, alphaColor);
			mToolbar.setBackgroundColor(primaryFinalColor);
		}
	};

	private void reportUserProfileAnalytics() {
		String label = "";
		String userName = "";
		// Stays -1 when no user is loaded; otherwise it becomes 1 for the viewer's own profile
		// (ids compared ignoring case) and 0 for anyone else.
		int isCurrentUser = -1;

		User currentUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
		if (mUser != null) {
			userName = mUser.mUsername;
			label = mUser.getId();
			isCurrentUser = (currentUser != null && currentUser.getId().equalsIgnoreCase(mUser.getId())) ? 1 : 0;
		}

		AnalyticsManager.trackEvent(getContext(), "profile", "profile", label, isCurrentUser, userName);
	}

	//
	// DataListener
	//

	@Override
	public void onUserLoaded(User user) {
		// Called by the data fragment and by the database observer; each call fully rebuilds the
		// adapter and rebinds the screen.
		mUser = user;

		if (mListener != null) {
			mListener.onUserLoaded(user);
		}

		mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is checked against mUser at click time, and the upsell takes
				// precedence over opening the new-collection editor.
				if(mUser != null && !UpsellDialog.presentIfNeeded(getActivity())) {
					AnalyticsManager.trackEvent(getActivity(), "profile", "profile-newcollection", "", mUser.mUsername);
					Intent intent = CollectionEditActivity.getIntent(getActivity(), null, false, true);
					startActivityForResult(intent, REQUEST_CODE_NEW_COLLECTION);
				}

			}
		});

		// setupAdapters must come before bindView, because bindView hands the user id to the
		// adapter and starts its loading.
		setupAdapters();
		bindView();
		bindMenu();
		reportUserProfileAnalytics();
	}

	@Override
	public void onUserFailed(VolleyError error) {
		// A failed user request is only logged; the screen keeps whatever it showed before.
		LogEx.e(error.getMessage(), error);
	}

	@Override
	public void onPhotosLoaded(List<Object> items) {
		mHeaderView.setPhotos(items);
		// Tapping any header photo opens the full photo list for the current user.
		mHeaderView.setOnItemClickListener(new DetailHeader.OnItemClickListener() {
			@Override
			public void onItemClick(ImageView view) {
				Intent intent = ViewAllUserPhotosActivity.createIntent(getActivity(), mUser);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPhotosFailed(VolleyError error) {
		LogEx.e(error.getMessage(), error);
	}

	@Override
	public void onFollowerClick(int position) {
		// The position is passed to the followers screen; that screen's result carries back
		// updated counts, handled in onActivityResult.
		if(isDefaultUser()) {
			UpsellDialog.presentIfNeeded(getActivity());
		} else {
			Intent followerIntent = FollowersActivity.getIntent(getActivity(), mUser, position);
			startActivityForResult(followerIntent, REQUEST_CODE_FOLLOW_ACTIVITY);
		}
	}

	@Override
	public void onWebsiteClick() {
		if (mUser != null) {
			// guessUrl fills in a scheme where the stored website has none, so the VIEW intent
			// gets a parsable URI.
			String url = URLUtil.guessUrl(mUser.mWebsite);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}

	@Override
	public void onFavoritesClick() {
		startActivity(UserFavoritesActivity.createIntent(getContext(), mUser));
	}

	@Override
	public void onUserAvatarClick(ImageView view) {
		// Opens the lightbox only for a user with a custom avatar. The ImageView's bitmap is
		// passed along when its drawable is a BitmapDrawable; otherwise null is passed.
		if (mUser != null && getActivity() != null && mHeaderView != null && !mUser.hasDefaultAvatar()) {
			ArrayList<PhotoItem> photos = new ArrayList<>();
			photos.add(new PhotoItemIxlezo(getActivity(), mUser));

			// Pass along the avatar bitmap if we have one
			Drawable drawable = view.getDrawable();
			Bitmap bitmap = null;
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}

			PhotoLightboxActivity.startActivity(photos, getActivity(), 0, view, bitmap, null);
		}
	}

	/**
	 * Implemented by the host activity, which is told each time a user loads.
	 */
	public interface OnUserDetailFragmentListener {
		void onUserLoaded(User user);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_COLLECTION_DETAIL) {
			// DELETE_RESULT_CODE from collection detail removes the collection here. The count is kept
			// from going below zero.
			if (resultCode == CollectionEditActivity.DELETE_RESULT_CODE) {
				// Remove the item from the adapter.
				if (data != null && data.hasExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID)) {
					String collectionId = data.getStringExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID);
					mCollectionsAdapter.removeCollection(collectionId);
					int currentCount = mUser.mCollectionsCount - 1;
					if (currentCount < 0) {
						currentCount = 0;
					}
					mUser.mCollectionsCount = currentCount;
				}
			}
		}

		if (requestCode == REQUEST_CODE_NEW_COLLECTION) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.hasExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID)) {
					String collectionId = data.getStringExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID);

					// Reads the created collection from the local database by the returned id; the
					// count is raised only when the adapter returns true for it.
					UserCollection created = DbUtils.get(getActivity(), collectionId, UserCollection.class);
					if ( mCollectionsAdapter.addOrReplaceCollection(created)) {
						mUser.mCollectionsCount++;
					}
				}
			}
		}

		if (requestCode == REQUEST_CODE_FOLLOW_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				// Both counts default to 0 if an extra is missing, and they overwrite the user's
				// values before the header counts are refreshed.
				int followers = data.getIntExtra(FollowersActivity.EXTRA_NUM_FOLLOWERS, 0);
				int following = data.getIntExtra(FollowersActivity.EXTRA_NUM_FOLLOWING, 0);
				mUser.setFollowersCount(followers);
				mUser.mFollowsCount = following;

				mUserDetailListHeaderView.updateCounts(mUser);
			}
		}
	}

}
