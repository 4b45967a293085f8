/*
 * Shows a place's tips in a paged list and switches between an online list and an offline list as
 * connectivity changes. A retained DataFragment owns two paged comment stores for the place and
 * forwards their change events to the activity's listener. That listener posts adapter updates to
 * the list view. Each PagedAdapter asks its NextPageAdapter whether more pages exist and, if so,
 * requests them through PlaceActionCreator with the store's id, limit and offset. onDestroy
 * detaches both listeners, so that the retained fragment and the connectivity singleton stop
 * calling into this activity.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.actioncreators.CommentActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.PlaceActionCreator;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.PlaceIxlezoCommentsStore;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.ToastUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.util.decorators.BottomOffsetDecoration;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.contentcreation.WriteTipActivity;
import com.ixlezo.mobile.android.view.contentcreation.WriteTipFragment;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;

import java.util.ArrayList;

/**
 * Show all the Ixlezo tips for a place.
 */
public class PlaceAllTipsActivity extends ToolbarActivity {
    /**
     * Key under which the fragment manager saves a reference to the data fragment, so that
     * recreation can fetch the same retained instance.
     */
    private static final String STATE_KEY_DATA_FRAGMENT = "dataFragment";

    /**
     * Key for the Place parcelable, used both as an intent extra and as a fragment argument.
     */
    public static final String PLACE_KEY = "place";

    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int REQUEST_CODE_CONTENT_CREATION = 1;

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.fab) View mFab;

    /**
     * Passed to BottomOffsetDecoration in onPostCreate.
     */
    @BindDimen(R.dimen.list_bottom_fab_offset) int mBottomPadding;

    /**
     * The online adapter; only this one gets the click listener in onPostCreate.
     */
    PlaceDetailTipsAdapter mTipsAdapter = new PlaceDetailTipsAdapter(0, false, 0);
    PlaceDetailTipsAdapter mOfflineTipsAdapter = new PlaceDetailTipsAdapter(0, false, 0);

    DataFragment mDataFragment;

    /**
     * onCreate reads the place back under PLACE_KEY. Without this extra, getExtras() returns null
     * and onCreate fails.
     */
    public static Intent createIntent(Context context, Place place) {
        Intent intent = new Intent(context, PlaceAllTipsActivity.class);
        intent.putExtra(PLACE_KEY, place);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_all_tips);

        Place place = getIntent().getExtras().getParcelable(PLACE_KEY);

        // On first creation a new fragment is added. On recreation the retained fragment is looked
        // up from the saved reference instead, so its stores and loaded pages survive.
        if (savedInstanceState == null) {
            mDataFragment = DataFragment.newInstance(place);
            getSupportFragmentManager().beginTransaction().add(mDataFragment, DataFragment.FRAGMENT_TAG).commit();
        } else {
            mDataFragment = (DataFragment)getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_DATA_FRAGMENT);
        }

        // Reattached on every creation, because the previous activity's onDestroy set it to null.
        mDataFragment.setListener(mDataListener);
    }

    @Override
    protected void onPostCreate(Bundle b) {
        super.onPostCreate(b);

        // Runs after setContentView in onCreate, so the views exist; the binding fills
        // mRecyclerView, mFab and mBottomPadding.
        ButterKnife.bind(this);

        // Marks the offline adapter as having no network. The online adapter is left as
        // constructed.
        mOfflineTipsAdapter.setNetworkStatus(false);

        mTipsAdapter.setListener(mCommentViewListener);

        // Needs mFab and mRecyclerView, so it must follow ButterKnife.bind.
        bindNetwork();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.addItemDecoration(new BottomOffsetDecoration(mBottomPadding));

        // Registered after the first bindNetwork call; later status changes rebind the list.
        NetworkConnectivity.getInstance().addListener(mNetworkListener);

        setTitle(R.string.tips);
    }

    /**
     * When online, shows the floating button and the online list; when offline, hides the button
     * and uses the offline list. Each call wraps the same long-lived tips adapter in a new
     * PagedAdapter, so the data already set on that adapter is kept across switches.
     */
    final void bindNetwork() {
        if (NetworkConnectivity.getInstance().isOnline()) {
            mFab.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(new PagedAdapter(this, mTipsAdapter, mNextPageAdapter));
        } else {
            mFab.setVisibility(View.GONE);
            mRecyclerView.setAdapter(new PagedAdapter(this, mOfflineTipsAdapter, mOfflineNextPageAdapter));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pushes the online store's current contents to the adapter by hand, so the list is filled
        // even when no change event arrived while no listener was attached. Only the online store
        // is refreshed here.
        mDataListener.onCommentsChanged(mDataFragment.ixlezoCommentsStore());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The retained fragment outlives this activity, so its listener must not keep pointing
        // here.
        mDataFragment.setListener(null);

        NetworkConnectivity.getInstance().removeListener(mNetworkListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The reference saved here is resolved by getFragment in onCreate.
        getSupportFragmentManager().putFragment(bundle, STATE_KEY_DATA_FRAGMENT, mDataFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The upsell is tried only when the tip screen returns RESULT_OK with a marker extra. A
        // cancelled result, null data or a missing marker does nothing.
        if (requestCode == REQUEST_CODE_CONTENT_CREATION && resultCode == RESULT_OK && data != null && (data.getParcelableExtra(WriteTipFragment.RESULT_KEY_MARKER) != null)) {
            ReviewUpsellUtils.showUpsellDialogIfReady(this);
        }
    }

    /*
     * UI events
     */
    @OnClick(R.id.fab)
    void onFABClick(View view) {
        writeTipClicked();
    }

    final void writeTipClicked() {
        // Logs the add-tip event with an empty username when no user is signed in, then opens the
        // tip editor for a result.
        Place place = mDataFragment.getPlace();
        User currentUser = SessionManager.getInstance(this).getCurrentUser();
        AnalyticsManager.trackEvent(this,
                "bizdetail",
                "bizdetail-addtip",
                currentUser == null ? "" : currentUser.mUsername,
                place.getId());
        startActivityForResult(WriteTipActivity.getIntent(this, place), REQUEST_CODE_CONTENT_CREATION);
    }

    /*
     * Listeners
     */
    private NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener() {
        // The bit mask is ignored; bindNetwork checks isOnline again itself.
        @Override public void onNetworkStatusChange(int stateBitMask) {
            bindNetwork();
        }
    };

    private DataFragment.Listener mDataListener = new DataFragment.Listener() {
        @Override public void onCommentsChanged(final PlaceIxlezoCommentsStore store) {
            // post runs the update later on the view's UI thread, whatever thread raised the store
            // change.
            mRecyclerView.post(new Runnable() {
                @Override public void run() {
                    // Reads the store through the fragment rather than from the store argument.
                    boolean hasMoreTips = mDataFragment.ixlezoCommentsStore().hasMore();

                    Place place = mDataFragment.getPlace();
                    ArrayList externalComments = place.mExternalMeta != null ?
                            place.mExternalMeta.getComments() : null;
                    // External comments are passed only once the last Ixlezo page has loaded.
                    // While more pages remain they are null, so they show only after all Ixlezo
                    // tips.
                    mTipsAdapter.setData(place, mDataFragment.ixlezoCommentsStore().get(), hasMoreTips ? null : externalComments);
                }
            });
        }

        @Override public void onOfflineCommentsChanged(final PlaceIxlezoCommentsStore store) {
            mRecyclerView.post(new Runnable() {
                @Override public void run() {
                    Place place = mDataFragment.getPlace();
                    // The offline list never gets external comments.
                    mOfflineTipsAdapter.setData(place, mDataFragment.offlineCommentsStore().get(), null);
                }
            });
        }
    };

    private PagedAdapter.NextPageAdapter mNextPageAdapter = new PagedAdapter.NextPageAdapter() {
        @Override public boolean isLoading() {
            // The three methods below all read the fragment's current online store, which is null
            // once the fragment's onDestroy has run.
            return mDataFragment.ixlezoCommentsStore().loading();
        }

        @Override public void retrieveNextPage() {
            PlaceIxlezoCommentsStore store = mDataFragment.ixlezoCommentsStore();
            // Requests a page only while the store reports more. The first request uses offset 0
            // and limit 20, as set in DataFragment.onCreate.
            if (store.hasMore()) {
                PlaceActionCreator.requestIxlezoComments(PlaceAllTipsActivity.this, mDataFragment.getPlace().getId(), store.storeId(), store.limit(), store.offset());
            }
        }

        @Override
        public boolean hasMoreData() {
            return mDataFragment.ixlezoCommentsStore().hasMore();
        }
    };

    private PagedAdapter.NextPageAdapter mOfflineNextPageAdapter = new PagedAdapter.NextPageAdapter() {
        @Override public boolean isLoading() {
            return mDataFragment.offlineCommentsStore().loading();
        }

        @Override public void retrieveNextPage() {
            PlaceIxlezoCommentsStore store = mDataFragment.offlineCommentsStore();
            // Same as the online case, but it reads the offline store and calls
            // requestOfflineComments.
            if (store.hasMore()) {
                PlaceActionCreator.requestOfflineComments(PlaceAllTipsActivity.this, mDataFragment.getPlace().getId(), store.storeId(), store.limit(), store.offset());
            }
        }

        @Override
        public boolean hasMoreData() {
            return mDataFragment.offlineCommentsStore().hasMore();
        }
    };

    private PlaceDetailTipsAdapter.Listener mCommentViewListener = new PlaceDetailTipsAdapter.Listener() {
        @Override public void onUserClick(Comment comment) {
            // Assumes the comment carries a non-null user.
            Intent intent = IntentUtils.getUserIntent(PlaceAllTipsActivity.this, comment.mUser.getId());
            startActivity(intent);
        }

        @Override public void onPhotoClick(Comment comment) {
            // The lightbox gets a one-item list holding this comment's photo, opened at index 0.
            ArrayList<PhotoItem> items = new ArrayList<>();
            items.add(new PhotoItemIxlezo(comment));
            PhotoLightboxActivity.startActivity(items, PlaceAllTipsActivity.this, 0, null, null, null);
        }

        @Override public void onCommentClick(Comment comment) {
            // Opens the comment detail. The reply action below passes true as the last flag
            // instead of false.
            Intent intent = CommentDetailActivity.getIntent(PlaceAllTipsActivity.this, comment.mCommentId, false);
            startActivity(intent);
        }

        @Override public void onReplyClicked(Comment comment) {
            Intent intent = CommentDetailActivity.getIntent(PlaceAllTipsActivity.this, comment.mCommentId, true);
            startActivity(intent);
        }

        @Override public void onDelete(Comment comment) {
            // A successful delete does nothing here; a failure shows a long toast.
            CommentActionCreator.deleteComment(PlaceAllTipsActivity.this, comment, new CommentActionCreator.CompletionListener() {
                @Override
                public void onActionSucceeded() {}

                @Override public void onActionFailed() {
                    Toast.makeText(PlaceAllTipsActivity.this, R.string.prompt_couldnt_delete_tip, Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override public void onToggleLike(final Comment comment) {
            final PlaceAllTipsActivity activity = PlaceAllTipsActivity.this;
            // When presentIfNeeded returns true, the like is neither tracked nor sent.
            if (!UpsellDialog.presentIfNeeded(activity)) {
                // liking is the target state. A comment not yet liked gives true, which is tracked
                // as 1.
                final boolean liking = !comment.mLiked;
                AnalyticsManager.trackEvent(activity,
                        "bizdetail",
                        "bizdetail-tiplike",
                        comment.mObjectId,
                        liking ? 1 : 0,
                        SessionManager.getInstance(activity).getCurrentUser().mUsername);

                CommentActionCreator.toggleCommentLike(activity, comment, new CommentActionCreator.CompletionListener() {
                    @Override
                    public void onActionSucceeded() { }

                    @Override
                    public void onActionFailed() {
                        // The toast is given the target state, so the message can tell a failed
                        // like from a failed unlike.
                        ToastUtils.showToastForTipLikeFailed(activity, liking);
                    }
                });
            }
        }

        @Override public void onWriteTipClicked() {
            writeTipClicked();
        }
    };

    /*
     * Data fragment
     */
    public static class DataFragment extends Fragment {
        /**
         * The class's full name, used as the tag when the activity adds the fragment.
         */
        public static final String FRAGMENT_TAG = DataFragment.class.getName();

        private Place mPlace;
        PlaceIxlezoCommentsStore mIxlezoCommentsStore = null;
        PlaceIxlezoCommentsStore mOfflineCommentsStore = null;
        Listener mListener = null;

        /**
         * The place is set directly and also stored in the arguments. onCreate uses the direct
         * value when it is present and falls back to the arguments when the system recreates the
         * fragment without newInstance.
         */
        public static DataFragment newInstance(Place place) {
            DataFragment df = new DataFragment();
            Bundle args = new Bundle();
            args.putParcelable(PLACE_KEY, place);
            df.setArguments(args);
            df.setPlace(place);
            return df;
        }

        public DataFragment() {
            setRetainInstance(true);
        }

        public void setPlace(Place place) {
            mPlace = place;
        }

        public void setListener(@Nullable Listener listener) {
            mListener = listener;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // There are two stores for the same place: online and offline, each starting at offset
            // 0 with 20 per page. mPlace comes from newInstance or, after the fragment is recreated,
            // from its arguments, since getId() is called here.
            if (mPlace == null) {
                mPlace = getArguments().getParcelable(PLACE_KEY);
            }
            mIxlezoCommentsStore = new PlaceIxlezoCommentsStore(mPlace.getId(), PagedListStore.MoreContentMode.Zero, 0, 20);
            mOfflineCommentsStore = new PlaceIxlezoCommentsStore(mPlace.getId(), PagedListStore.MoreContentMode.Zero, 0, 20);

            mIxlezoCommentsStore.addOnChangeListener(mCommentsListener);
            // Listeners are attached before register and removed before unregister in onDestroy.
            mOfflineCommentsStore.addOnChangeListener(mOfflineListener);

            mIxlezoCommentsStore.register();
            mOfflineCommentsStore.register();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Clears the listener first, so no callback reaches the activity during teardown.
            mListener = null;

            mIxlezoCommentsStore.removeOnChangeListener(mCommentsListener);
            mOfflineCommentsStore.removeOnChangeListener(mOfflineListener);

            mIxlezoCommentsStore.unregister();
            mOfflineCommentsStore.unregister();

            // After this, ixlezoCommentsStore() and offlineCommentsStore() return null.
            mIxlezoCommentsStore = null;
            mOfflineCommentsStore = null;
        }

        /**
         * Forwards a change only while a listener is set. Events raised while no activity is
         * attached are dropped; for the online store, the refresh in the activity's onResume makes
         * up for this.
         */
        private Store.OnChangeListener mCommentsListener = new Store.OnChangeListener() {
            @Override
            public void onChange() {
                if (mListener != null) {
                    mListener.onCommentsChanged(mIxlezoCommentsStore);
                }
            }
        };

        /**
         * Same as mCommentsListener, but for the offline store and onOfflineCommentsChanged.
         */
        private Store.OnChangeListener mOfflineListener = new Store.OnChangeListener() {
            @Override
            public void onChange() {
                if (mListener != null) {
                    mListener.onOfflineCommentsChanged(mOfflineCommentsStore);
                }
            }
        };

        public Place getPlace() {
            return mPlace;
        }

        public PlaceIxlezoCommentsStore ixlezoCommentsStore() {
            return mIxlezoCommentsStore;
        }

        public PlaceIxlezoCommentsStore offlineCommentsStore() {
            return mOfflineCommentsStore;
        }

        /**
         * Implemented by the activity, which posts each callback to its list view before it
         * touches the adapters.
         */
        public interface Listener {
            public void onCommentsChanged(PlaceIxlezoCommentsStore store);
            public void onOfflineCommentsChanged(PlaceIxlezoCommentsStore store);
        }
    }
}
