/*
 * Shows one user collection, fetched by the id taken from the last path segment of the intent's
 * data URI, as a list fragment and a map fragment. A retained DataFragment with no view sends the
 * collection request on start and passes the result to setCollection, which shows both fragments
 * and hands each the collection. The map is reached by hiding the list in a back-stack
 * transaction, so returning to the list is a back press. The visible fragment's key is saved with
 * the instance state so a recreated activity can flip back to the map. Follow toggles change the
 * collection at once and undo the change if the request fails; edits and deletes come back through
 * onActivityResult.
 */
package com.ixlezo.mobile.android.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.collection.CollectionDetailsPersonalizationListener;
import com.ixlezo.mobile.android.map.collection.CollectionDetailsPersonalizationTooltipDataSource;
import com.ixlezo.mobile.android.map.collection.CollectionDetailsQuickviewDataSource;
import com.ixlezo.mobile.android.map.personalization.PersonalizationTooltipSystem;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.AnalyticsUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.ShareUtils;
import com.ixlezo.mobile.android.view.businessquickview.BusinessQuickviewSystem;
import com.ixlezo.mobile.android.view.contentcreation.CollectionEditActivity;
import com.ixlezo.mobile.android.view.detail.CollectionDetailListFragment;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;
import com.ixlezo.mobile.android.widget.FindMeSegmentedButton;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

public class CollectionActivity extends ToolbarActivity {
	public static final String ARG_GO_TO_COMMENTS = "go_to_comments";

	/**
	 * Public request code; a RESULT_OK for it offers the review upsell before the edit-result
	 * checks run.
	 */
	public static final int REQUEST_CODE_BULK_ADD = 2351;
	//keys for state saving
	private static final String DATA_FRAGMENT_KEY ="dataFragment";
	/**
	 * These keys serve both as fragment tags in the add transactions and as Bundle keys for
	 * putFragment and getFragment.
	 */
	private static final String MAP_FRAGMENT_KEY ="mapFragment";
	private static final String LIST_FRAGMENT_KEY ="listFragment";
	/**
	 * Bundle key whose value is LIST_FRAGMENT_KEY or MAP_FRAGMENT_KEY, naming the fragment that
	 * was showing when state was saved.
	 */
	private static final String VISIBLE_FRAGMENT_KEY ="visible_fragment";

	private static final int REQUEST_CODE_EDIT = 0;
	private static final int REQUEST_CODE_LOCATION_PERMISSION = 2;
	private DataFragment mDataFragment;
	private CollectionDetailListFragment mListFragment;
	private CollectionMapFragment mMapFragment;
	private UserCollection mCollection;
	/**
	 * Holds LIST_FRAGMENT_KEY or MAP_FRAGMENT_KEY; setCollection reads it to decide whether to
	 * call switchToMap.
	 */
	private String mVisibleFragment;

	/**
	 * Map view of the collection with its own toolbar and menu; the personalization listener and
	 * both data sources are given the collection in bindView, and the map view container is driven
	 * by this fragment's lifecycle callbacks.
	 */
	public static class CollectionMapFragment extends ToolbarFragment {

		private static final int SHARE_SHEET_ITEM = 0;
		private static final int FOLLOW_SHEET_ITEM = 1;
		private UserCollection mCollection;
		private CollectionDetailsPersonalizationListener mPersonalizationListener;

		private final CollectionDetailsPersonalizationTooltipDataSource mTooltipDataSource = new CollectionDetailsPersonalizationTooltipDataSource();
		private final CollectionDetailsQuickviewDataSource mQuickviewDataSource = new CollectionDetailsQuickviewDataSource();
		private MapViewContainer mMapViewController;
		MenuItem mFollowMenuItem;
		private MenuItem mUnfollowMenuItem;
		private MenuItem mShareMenuItem;
		private MenuItem mEditMenuItem;
		private ProgressBar mProgressBar;
		private MenuItem mListMenuItem;
		private Toolbar mToolbar;
		/**
		 * Last alpha asked for; setAlpha may run before the view exists, so bindView applies it
		 * again once the view and map are ready.
		 */
		private float mAlpha;


		/**
		 * Safe to call before the view exists: bindView returns early, and onViewCreated calls
		 * bindView again to finish the work.
		 */
		public void setCollection(UserCollection collection) {
			mCollection = collection;
			bindView();
		}

		private void bindView() {
			// Binding needs the collection, the fragment view and the map view; any one missing
			// skips the whole bind.
			if (mCollection == null || getView() == null || mMapViewController ==  null || mMapViewController.getMapView() == null) {
				return;
			}

			// The listener is created in onCreateView, so it exists whenever getView() is non-null
			// here.
			mPersonalizationListener.setUserCollection(mCollection);
			mTooltipDataSource.setUserCollection(mCollection);
			mQuickviewDataSource.setUserCollection(mCollection);
			// Moves the camera to frame the collection's markers, passing true as the last
			// argument.
			MapUtils.panAndZoomToCollection(getActivity(), mMapViewController, mCollection, true);
			getView().setAlpha(mAlpha);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		public void setAlpha(float alpha){
			mAlpha = alpha;
			if (getView() != null){
				getView().setAlpha(alpha);
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			mMapViewController.onResume();
		}

		@Override
		public void onStop() {
			super.onStop();
			mMapViewController.onPause();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);

			// With the fragment's own toolbar, items go into the toolbar's menu instead of the one
			// passed in; clearing it first keeps repeated calls from stacking duplicate items.
			if (mToolbar != null) {
				mToolbar.setTitle(mCollection.getName());
				mToolbar.setSubtitle(mCollection.mDescription);
				menu = mToolbar.getMenu();
				menu.clear();
			}
			inflater.inflate(R.menu.collection_map, menu);

			// Only a LeftDrawerActivity host gets the drawer icon on this toolbar.
			if (getActivity() instanceof LeftDrawerActivity) {
				((LeftDrawerActivity)getActivity()).addLeftDrawer(mToolbar, R.drawable.ic_menu_white_24dp);
			}

			mShareMenuItem = menu.findItem(R.id.action_share);
			mFollowMenuItem = menu.findItem(R.id.action_follow);
			mUnfollowMenuItem = menu.findItem(R.id.action_unfollow);
			mEditMenuItem = menu.findItem(R.id.action_edit);
			mListMenuItem = menu.findItem(R.id.action_list);

			// The follow item is shown as a white TextView action view; an action view does not
			// route clicks to the menu handler, so its listener forwards them to
			// onOptionsItemSelected.
			TextView actionView = new TextView(getActivity());
			actionView.setText(mFollowMenuItem.getTitle());
			actionView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			mFollowMenuItem.setActionView(actionView);
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(mFollowMenuItem);
				}
			});

			// Menu items now exist, so their visibility can be set from the collection and the
			// signed-in user.
			bindMenu();
		}

		/**
		 * This hook is called whenever an item in your options menu is selected.
		 * The default implementation simply returns false to have the normal
		 * processing happen (calling the item's Runnable or sending a message to
		 * its Handler as appropriate).  You can use this method for any items
		 * for which you would like to do processing without those other
		 * facilities.
		 * <p>
		 * <p>Derived classes should call through to the base class for it to
		 * perform the default menu handling.</p>
		 *
		 * @param item The menu item that was selected.
		 *
		 * @return boolean Return false to allow normal menu processing to
		 * proceed, true to consume it here.
		 *
		 * @see #onCreateOptionsMenu
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Stays false only for follow or unfollow while the list fragment is visible, or when
			// the default handler declines the item.
			boolean handled = false;

			final CollectionActivity activity = (CollectionActivity)getActivity();
			switch (item.getItemId()) {
				case R.id.action_follow:
				case R.id.action_unfollow:
					// Follow and unfollow are acted on here only while the list is not visible,
					// that is, while the map is showing.
					if (!activity.mListFragment.isVisible()) {
						AnalyticsUtils.reportAnalyticsFollow(getActivity(), 2, mCollection);
						// When the upsell dialog is presented, the follow state is left unchanged,
						// but the click still counts as handled.
						if (!UpsellDialog.presentIfNeeded(getActivity())) {
							activity.toggleFollow();
							bindMenu();
						}
						handled = true;
					}
					break;
				case R.id.action_share:
					ShareUtils.showShareSheet(activity, getString(R.string.share_map_text,
							mCollection.getName(), mCollection.getDeepLink(activity.getApplicationContext())),
							getString(R.string.share_map_subject, mCollection.getName()));
					// Analytics element is 0 when shared from the list and 2 when shared from the
					// map.
					int element = activity.mListFragment.isVisible() ? 0 : 2;
					AnalyticsUtils.reportAnalyticsUsermapShare(getActivity(), element, mCollection.getName(), mCollection.getId());

					// Also records a share_social custom event with Urban Airship analytics.
					CustomEvent.Builder analyticsEvent = new CustomEvent.Builder("share_social");
					UAirship.shared().getAnalytics().addEvent(analyticsEvent.create());
					handled = true;
					break;
				case R.id.action_edit:
					activity.showSettings();
					handled = true;
					break;
				case R.id.action_list:
					// Returns to the list by popping the back-stack entry that switchToMap pushed.
					activity.switchToList();
					handled = true;
					break;
				default:
					handled = super.onOptionsItemSelected(item);
					break;
			}
			return handled;
		}

		/**
		 * Needs both the menu items and the collection; it runs again from onCreateOptionsMenu and
		 * after a follow toggle, whichever arrives later.
		 */
		private void bindMenu() {
			if (mEditMenuItem != null && mCollection != null) {

				final User user = SessionManager.getInstance(getActivity()).getCurrentUser();
				final String userId = user==null ? null : user.getId();
				final boolean isOwner = userId != null && mCollection.mUserId.equals(userId);
				// findInCollection returns -1 when the user id is not among the collection's
				// editors.
				final boolean isEditor = (userId != null && -1 != User.findInCollection(userId, mCollection.mEditors));
				// Edit is only ever turned on here, never off, so for other users it keeps the
				// visibility the menu resource gives it.
				if (isOwner || isEditor) {
					mEditMenuItem.setVisible(true);
				}
				// Signed-out users, owners and editors see neither follow item; everyone else sees
				// exactly one, chosen by mSaved (saved shows unfollow).
				if (userId == null || isOwner || isEditor) {
					mFollowMenuItem.setVisible(false);
					mUnfollowMenuItem.setVisible(false);
				} else {
					final boolean saved = mCollection.mSaved;
					mFollowMenuItem.setVisible(!saved);
					mUnfollowMenuItem.setVisible(saved);
				}
				// The list item is hidden when the marker count is zero or negative.
				mListMenuItem.setVisible(mCollection.mMarkersCount <= 0 ? false : true);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_collection_map, container, false);
			setHasOptionsMenu(true);
			// A new listener is made for each created view; bindView and onDestroy depend on it
			// being set here.
			mPersonalizationListener =  new CollectionDetailsPersonalizationListener(getActivity());
			mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
			mMapViewController = (MapViewContainer) view.findViewById(R.id.mapcontainer);
			mMapViewController.setPersonalizationListener(mPersonalizationListener);
			// Adds two delegates to the map: personalization tooltips, and a business quickview
			// that uses only local data and shows only activity.
			mMapViewController.addDelegate(new PersonalizationTooltipSystem().setDataSource(mTooltipDataSource));
			mMapViewController.addDelegate(new BusinessQuickviewSystem(getActivity(), getFragmentManager())
					.setDataSource(mQuickviewDataSource)
					.setRequestRemoteData(false)
					.setOnlyShowActivity(true));
			// The click is passed to PermissionUtils with the outer class's location request code,
			// and the listener returns the negation of its result.
			mMapViewController.setOnFindMeClickListener(new FindMeSegmentedButton.OnFindMeClickListener() {
				@Override
				public boolean onClick() {
					return !PermissionUtils.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION_PERMISSION);
				}
			});
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Binds here in case setCollection ran before the view and map container existed.
			bindView();
		}

		@Override
		public void onPause() {
			super.onPause();
			mMapViewController.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			mMapViewController.onResume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The listener reference is dropped and detached from the container before the map
			// view is destroyed.
			mPersonalizationListener = null;
			mMapViewController.setPersonalizationListener(null);
			mMapViewController.onDestroy();
		}

		public void showProgressBar(boolean show) {
			if (mProgressBar != null) {
				if (show) {
					mProgressBar.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE hides the bar but keeps its space in the layout.
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Called by DataFragment around the collection request; it forwards to whichever fragments
	 * exist.
	 */
	final void showProgressBar(boolean show) {
		if (mMapFragment != null) {
			mMapFragment.showProgressBar(show);
		}
		if (mListFragment != null) {
			mListFragment.showProgressBar(show);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_detail);
		Intent intent = getIntent();
		// Without a data URI there is no collection id, so the activity closes.
		if (intent != null && intent.getData() != null) {
			// For a URI ending in /collections/abc123 the id is "abc123".
			final String id = intent.getData().getLastPathSegment();
			if (savedInstanceState == null) {
				// mCollection is still null on first creation; the list receives the collection
				// later through setCollection.
				mListFragment = CollectionDetailListFragment.getInstance(this, mCollection);
				mMapFragment = new CollectionMapFragment();
				getSupportFragmentManager().beginTransaction().add(R.id.list_fragment_container, mListFragment, LIST_FRAGMENT_KEY).commit();
				// The map is added hidden; setCollection shows it once the collection has loaded.
				getSupportFragmentManager().beginTransaction().add(R.id.map_fragment_container, mMapFragment, MAP_FRAGMENT_KEY).hide(mMapFragment).commit();
				mDataFragment = new DataFragment();
				final Bundle arguments = new Bundle();
				arguments.putString("id", id);
				mDataFragment.setArguments(arguments);
				// Added without a container id, since this fragment has no view.
				getSupportFragmentManager().beginTransaction().add(mDataFragment, DATA_FRAGMENT_KEY).commit();
				// Runs the three commits now so the fragments are attached before onCreate
				// returns.
				getSupportFragmentManager().executePendingTransactions();
				mVisibleFragment = LIST_FRAGMENT_KEY;
			} else {
				// On recreation the fragment manager has already restored the fragments, so only
				// the references are looked up again by their saved keys.
				mListFragment = (CollectionDetailListFragment) (getSupportFragmentManager()).getFragment(savedInstanceState, LIST_FRAGMENT_KEY);
				mMapFragment = (CollectionMapFragment) (getSupportFragmentManager()).getFragment(savedInstanceState, MAP_FRAGMENT_KEY);
				mDataFragment = (DataFragment) (getSupportFragmentManager()).getFragment(savedInstanceState, DATA_FRAGMENT_KEY);
				mVisibleFragment = savedInstanceState.getString(VISIBLE_FRAGMENT_KEY);
				// The map is hidden again until setCollection shows it, which also restores the
				// map if it was the visible one.
				getSupportFragmentManager().beginTransaction().hide(mMapFragment).commit();
				getSupportFragmentManager().executePendingTransactions();
				// The retained DataFragment may already hold the collection; otherwise its onStart
				// request calls setCollection later.
				if (mDataFragment.getCollection() != null){
					setCollection(mDataFragment.getCollection());
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Can run after the activity's state is saved, because the network response arrives at any
	 * time; committing then throws IllegalStateException, which is caught and logged below.
	 */
	final void setCollection(UserCollection collection) {
		mCollection = collection;
		setTitle(mCollection.getName());
		try {
			//for initial load after ui is viewable.
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).
					show(mListFragment).commit();
			// The map is shown with alpha 0; switchToMap raises the alpha when the user moves to
			// the map.
			mMapFragment.setAlpha(0);

			getSupportFragmentManager().beginTransaction().show(mMapFragment).commit();

			//if we are in the middle of orientation change here, flip to the map fragment we were displaying
			//before we orientated.
			if (mVisibleFragment.equals(MAP_FRAGMENT_KEY)) {
				switchToMap();
			}
		} catch (IllegalStateException e){
			LogEx.e("Exception", e);
		}

		// Runs even when the transactions above failed, so both fragments still receive the
		// collection.
		mListFragment.setCollection(mCollection);
		mMapFragment.setCollection(mCollection);
	}

	/**
	 * The map fragment is already shown, so hiding the list reveals it; the back-stack entry lets
	 * a back press undo the hide and show the list again.
	 */
	public void switchToMap() {
		reportAnalyticsUsermapMapview();
		mMapFragment.setAlpha(255);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
				android.R.anim.fade_out).hide(mListFragment).addToBackStack(null).commit();
	}

	private void switchToList() {
		onBackPressed();
	}

	/**
	 * Sends empty id and name with isMyMap "0" when no collection is loaded yet; isMyMap becomes
	 * "1" when the collection's username matches the signed-in user's, ignoring case.
	 */
	private void reportAnalyticsUsermapMapview() {
		String collectionId = "";
		String collectionName = "";
		String isMyMap = "0";
		if (mCollection != null) {
			collectionId = mCollection.getId();
			collectionName = mCollection.getName();
			SessionManager sessionManager = SessionManager.getInstance(this);
			User currentUser = sessionManager == null ? null : sessionManager.getCurrentUser();
			if (currentUser != null && mCollection.mUsername != null && mCollection.mUsername.equalsIgnoreCase(currentUser.mUsername)) {
				isMyMap = "1";
			}
		}
		AnalyticsManager.trackEvent(this, "usermap", "usermap-mapview", collectionId, isMyMap, collectionName);
	}

	/**
	 * Updates the collection first and rolls back on error: with mSaved false and 5 saves it
	 * becomes true and 6; a failed request restores false and 5.
	 */
	public void toggleFollow() {
		if (!UpsellDialog.presentIfNeeded(this)) {
			mCollection.setSaved(!mCollection.mSaved);
			mCollection.setSavesCount(mCollection.mSavesCount + (mCollection.mSaved ? 1 : -1));
			// Captures the object and new state so a rollback affects this collection even if
			// mCollection is later replaced.
			final UserCollection collection = mCollection;
			final boolean saved = mCollection.mSaved;
			VolleyManager.getInstance(this).getRequestQueue().add(
					ActivityItemRequest.newSaveMapRequest(
							this,
							mCollection.getId(),
							mCollection.mSaved,
							new com.android.volley.Response.Listener<Integer>() {
								@Override
								public void onResponse(Integer response) {
								}
							},
							new com.android.volley.Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									collection.setSaved(!saved);
									collection.setSavesCount(collection.mSavesCount + (saved ? -1 : 1));
								}
							}
					)
			);
		}
	}

	public void showSettings() {
		// The result returns to onActivityResult under REQUEST_CODE_EDIT.
		final Intent intent = CollectionEditActivity.getIntent(this, mCollection, false, true);
		startActivityForResult(intent, REQUEST_CODE_EDIT);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the list fragment first, whatever the request code.
		if (mListFragment != null) {
			mListFragment.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
			case REQUEST_CODE_BULK_ADD:
				if (resultCode == RESULT_OK) {
					ReviewUpsellUtils.showUpsellDialogIfReady(this);
				}
			case REQUEST_CODE_EDIT:
				// DELETE_RESULT_CODE is passed on to this activity's caller, and the activity
				// closes.
				if (resultCode == CollectionEditActivity.DELETE_RESULT_CODE) {
					setResult(CollectionEditActivity.DELETE_RESULT_CODE, data);
					finish();
				} else if (resultCode == RESULT_OK && data != null && data.hasExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID)) {
					//just get it out of the db since it's already been updated
					UserCollection collection = DbUtils.get(this, data.getStringExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID), UserCollection.class);
					// The reloaded collection takes the markers already held in memory.
					if (mCollection != null) {
						collection.mMarkers = mCollection.getMarkers();
					}
					// setCollection repeats the show transactions and rebinds both fragments with
					// the edited collection.
					setCollection(collection);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only added fragments can be stored with putFragment.
		if (mListFragment.isAdded()){
			getSupportFragmentManager().putFragment(outState,LIST_FRAGMENT_KEY, mListFragment);
		}
		if (mMapFragment.isAdded()){
			getSupportFragmentManager().putFragment(outState,MAP_FRAGMENT_KEY, mMapFragment);
		}
		if (mDataFragment.isAdded()){
			getSupportFragmentManager().putFragment(outState,DATA_FRAGMENT_KEY, mDataFragment);
		}
		// If the list is not visible, the map is assumed to be the one showing.
		mVisibleFragment = mListFragment.isVisible() ? LIST_FRAGMENT_KEY : MAP_FRAGMENT_KEY;
		outState.putString(VISIBLE_FRAGMENT_KEY,mVisibleFragment);


	}

	/**
	 * Retained fragment with no view that owns the collection request and keeps its result across
	 * rotation. Because the instance is retained, onCreate runs only once; the request is sent on
	 * start while no collection is held.
	 */
	public static class DataFragment extends Fragment{
		/**
		 * Null until the request succeeds; kept across rotation because the instance is retained.
		 */
		UserCollection mCollection;

		/**
		 * Fragments must have a public no-argument constructor so the framework can re-create
		 * them.
		 */
		public DataFragment(){

		}

		public UserCollection getCollection(){
			return mCollection;
		}

		@Override
		public void onStop() {
			super.onStop();
			// Cancels every queued request tagged with this fragment; if the collection had not
			// arrived, the next onStart sends the request again.
			VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onStart() {
			super.onStart();
			// Already loaded, for example after rotation, so no request is sent.
			if (mCollection != null) {
				return;
			}
			// The listeners below use this activity reference, captured when the request is made.
			final CollectionActivity activity = (CollectionActivity)getActivity();
			// The id placed in the arguments by the activity's onCreate.
			String collectionId = getArguments().getString("id");

			//request the collection
			activity.showProgressBar(true);
			UserCollectionRequest request = UserCollectionRequest.newGetRequest(activity,
					collectionId,
					true,
					new com.android.volley.Response.Listener<UserCollection>() {
						@Override
						public void onResponse(UserCollection mapResult) {
							// A response arriving after the fragment is removed or detached is
							// dropped, and the progress bar is left as it is.
							if (isRemoving() || getActivity() == null){
								return;
							}
							activity.showProgressBar(false);
							// Stored before setCollection so a later rotation can rebind from
							// getCollection without another request.
							mCollection = mapResult;
							activity.setCollection(mCollection);
						}
					},
					new com.android.volley.Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error only the progress bar is hidden; mCollection stays null, so
							// the next onStart retries.
							activity.showProgressBar(false);
						}
					}
			);

			//tag the request so we can stop it on stop
			request.setTag(this);

			//add to queue
			VolleyManager.getInstance(activity).getRequestQueue().add(request);
		}
	}
}
