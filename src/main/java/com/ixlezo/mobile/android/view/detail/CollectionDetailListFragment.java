/*
 * Shows one user collection as a list of markers under a collapsing header image, with actions to
 * share, follow, edit, open the map and add places. getInstance stores the collection in Db and
 * passes only its id, which onViewCreated reads back. setCollection, called from outside and by
 * the Db observer, fills the header, the editors row, the cover image, the title and the list
 * adapter. Most menu, header and marker callbacks forward to the hosting CollectionActivity or
 * start other activities. Likes, deletes and edited-marker results change mCollection in place and
 * push it back into the adapter, while the app bar offset drives the fade of the toolbar.
 */
package com.ixlezo.mobile.android.view.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.actioncreators.UserCollectionActionCreator;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.Db;
import com.ixlezo.mobile.android.model.data.DbObserver;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.util.AnalyticsUtils;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.ixlezo.mobile.android.util.ShareUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.ToastUtils;
import com.ixlezo.mobile.android.util.adapter.UserCollectionMarkerAdapter;
import com.ixlezo.mobile.android.util.imagelistener.RevealOrFadeImageListener;
import com.ixlezo.mobile.android.view.CollectionActivity;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.bulkadd.BulkAddActivity;
import com.ixlezo.mobile.android.view.contentcreation.CollectionEditActivity;
import com.ixlezo.mobile.android.view.contentcreation.WriteTipActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;
import com.ixlezo.mobile.android.widget.tooltip.OnboardingFlow;
import com.ixlezo.mobile.android.widget.tooltip.TooltipManager;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.util.ArrayList;

public class CollectionDetailListFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Argument key for the collection id; the collection object itself travels through Db, not the
     * Bundle.
     */
    private static final String ARG_COLLECTION_ID = "collection_id";
    /**
     * Of these codes, only REQUEST_CODE_EDIT_MARKER is handled in onActivityResult. The other two
     * are passed to getActivity().startActivityForResult, so their results go to the activity.
     */
    private static final int REQUEST_CODE_EDIT = 0;
    private static final int REQUEST_CODE_EDIT_MARKER = 1;
    private static final int REQUEST_CODE_REPLY = 2;
    /**
     * Collection on screen. It is null until onViewCreated finds it in Db or setCollection
     * supplies one, and the follow, edit-marker and delete paths expect it to be set.
     */
    UserCollection mCollection;
    /**
     * Created on the first successful setCollection and reused afterwards. Handlers that change
     * mCollection call its setCollection to redraw the list.
     */
    UserCollectionMarkerAdapter mCollectionListAdapter;
    /**
     * Set in onCreateOptionsMenu. Its action view is a white TextView whose clicks are routed back
     * to onOptionsItemSelected.
     */
    MenuItem mFollowMenuItem;
    @Bind(R.id.recycler_view)
    RecyclerView mLockableMultiRecyclerView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.collection_list_header)
    CollectionDetailListHeaderView mCollectionListHeader;
    @Bind(R.id.header_image)
    SmartImageView mImageView;
    @Bind(R.id.collection_editors_view)
    CollectionEditorsHorizontalView mCollectionEditorsView;
    @Bind(R.id.progress_bar)
    View mProgressBar;
    @Bind(R.id.appbarlayout)
    AppBarLayout mAppBarLayout;
    @Bind(R.id.statusbar_scrim)
    View mStatusbarScrim;
    @Bind(R.id.toolbar_shadow)
    View mToolbarShadow;
    /**
     * Created on the first attach-photo click and then reused, so every later media chooser gets
     * the same output Uri.
     */
    private Uri mCameraReturnFilepath;
    /**
     * Looked up in onCreateOptionsMenu. bindMenu does nothing while mEditMenuItem is still null.
     */
    private MenuItem mUnfollowMenuItem;
    private MenuItem mEditMenuItem;
    private MenuItem mMapMenuItem;

    /**
     * Reloads the collection after Db reports an insert whose id matches mCollection's id,
     * ignoring case. The read runs in doInBackground, and the result is applied in onPostExecute
     * on the main thread, where setCollection checks that the fragment and activity can still be
     * used.
     */
    final DbObserver mDbObserver = new DbObserver() {
        @Override
        public void onInsert(String id) {
            // Assumes mCollection is non-null; add() checks this before registering the observer.
            if (id.equalsIgnoreCase(mCollection.getId())) {
                new AsyncTask<Void, Void, Void>() {
                    UserCollection mTempCollection;

                    @Override
                    protected Void doInBackground(Void... params) {
                        mTempCollection = DbUtils.get(getActivity(), mCollection.getId(), UserCollection.class);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        setCollection(mTempCollection);
                    }
                }.execute();

                // Runs right after execute, before the load finishes, so only the first matching
                // insert triggers a reload and add() must register the observer again for the next
                // bulk add.
                Db.getInstance(getActivity()).removeDbObserver(this);
            }
        }

        @Override
        public void onRemove(String id) {

        }

        @Override
        public String getTag() {
            return CollectionDetailListFragment.class.getName();
        }
    };

    /**
     * Puts the collection into Db under its id and stores only that id in the arguments. With a
     * null collection the arguments stay empty and onViewCreated loads nothing.
     */
    public static CollectionDetailListFragment getInstance(Context context, UserCollection collection) {
        CollectionDetailListFragment fragment = new CollectionDetailListFragment();

        Bundle args = new Bundle();
        if (collection != null) {
            DbUtils.put(context, collection.getId(), collection);
            args.putString(ARG_COLLECTION_ID, collection.getId());
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the menu callbacks below would never reach this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_collection_detail_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any @Bind field is touched; the offset and header listeners set next
        // depend on it.
        ButterKnife.bind(this, view);

        mAppBarLayout.addOnOffsetChangedListener(mOffsetChangeListener);

        // getArguments() is expected to be set, as getInstance always provides a Bundle. An empty
        // id leaves mCollection unchanged.
        String collectionId = getArguments().getString(ARG_COLLECTION_ID);
        if (!StringUtils.isEmpty(collectionId)) {
            mCollection = DbUtils.get(getActivity(), collectionId, UserCollection.class);
        }
        mCollectionListHeader.setListener(mHeaderViewListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the header on every resume, as is also done after a follow toggle.
        mCollectionListHeader.bindView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu, so only the items from collection_list remain.
        menu.clear();
        inflater.inflate(R.menu.collection_list, menu);
        mFollowMenuItem = menu.findItem(R.id.action_follow);
        mUnfollowMenuItem = menu.findItem(R.id.action_unfollow);
        mEditMenuItem = menu.findItem(R.id.action_edit);
        mMapMenuItem = menu.findItem(R.id.action_map);

        // Once an action view is set, taps go to that view, so the listener below forwards them to
        // onOptionsItemSelected to keep a single follow path.
        TextView followActionView = new TextView(getActivity());
        followActionView.setText(mFollowMenuItem.getTitle());
        followActionView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mFollowMenuItem.setActionView(followActionView);

        followActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mFollowMenuItem);
            }
        });

        // The menu may be created after the collection is set, so visibility is computed here as
        // well as after a follow toggle.
        bindMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The cast runs before the switch, so every case, including default, needs a
        // CollectionActivity host.
        CollectionActivity host = ((CollectionActivity) getActivity());
        switch (item.getItemId()) {
            case R.id.action_share:
                // Without a loaded collection, share does nothing and the method returns false.
                if (mCollection != null) {
                    ShareUtils.showShareSheet(host, getString(R.string.share_map_text, mCollection.getName(), mCollection.getDeepLink(host.getApplicationContext())), getString(R.string.share_map_subject, mCollection.getName()));
                    // Reports share source 0 here, while the header listener's share reports 1.
                    AnalyticsUtils.reportAnalyticsUsermapShare(getActivity(), 0, mCollection.getName(), mCollection.getId());
                    CustomEvent.Builder builder = new CustomEvent.Builder("share_social");
                    UAirship.shared().getAnalytics().addEvent(builder.create());
                    result = true;
                }
                break;
            case R.id.action_map:
                host.switchToMap();
                result = true;
                break;
            case R.id.action_edit:
                host.showSettings();
                result = true;
                break;
            // Follow and unfollow share one path. The host flips the state, then the menu and
            // header redraw from mCollection. If the upsell dialog shows instead, nothing is
            // toggled, but the event is still reported and the item counts as handled.
            case R.id.action_follow:
            case R.id.action_unfollow:
                AnalyticsUtils.reportAnalyticsFollow(getActivity(), 0, mCollection);
                if (!UpsellDialog.presentIfNeeded(getActivity())) {
                    host.toggleFollow();
                    bindMenu();
                    mCollectionListHeader.bindView();
                }

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sets menu visibility from the current user's role; nothing happens until both the menu and
     * the collection exist. Example: a signed-in user who is neither owner nor editor, with mSaved
     * true, sees Unfollow only. An owner sees Edit and neither follow item. A signed-out user sees
     * neither follow item. Edit is only ever made visible here, so without a role it keeps the
     * visibility from the menu resource.
     */
    private void bindMenu() {
        if (mEditMenuItem != null && mCollection != null) {
            User currentUser = SessionManager.getInstance(getActivity()).getCurrentUser();
            String currentUserId = currentUser == null ? null : currentUser.getId();
            // The owner is matched by mUserId, and editors through User.findInCollection, where -1
            // means not found.
            boolean isOwner = (currentUserId != null && mCollection.mUserId.equals(currentUserId));
            boolean isEditor = (currentUserId != null && -1 != User.findInCollection(currentUserId, mCollection.mEditors));

            if (isOwner || isEditor) {
                mEditMenuItem.setVisible(true);
            }

            if (currentUserId == null || isOwner || isEditor) {
                mFollowMenuItem.setVisible(false);
                mUnfollowMenuItem.setVisible(false);
            } else {
                boolean isSaved = mCollection.mSaved;
                mFollowMenuItem.setVisible(!isSaved);
                mUnfollowMenuItem.setVisible(isSaved);
            }

            // The map item shows only when the stored marker count is above zero.
            mMapMenuItem.setVisible(mCollection.mMarkersCount > 0);
        }
    }

    /**
     * A hidden bar becomes INVISIBLE, not GONE, so it keeps its layout space. The null check
     * covers calls made before the views are bound.
     */
    public void showProgressBar(boolean show) {
        if (mProgressBar != null) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies a collection only when it is non-null, the fragment is not detached, the activity
     * exists and is neither destroyed nor finishing, and the header is bound. Otherwise the call
     * is dropped and mCollection is unchanged. On success it replaces mCollection, refreshes every
     * view that shows it, and reports a view event.
     */
    public void setCollection(UserCollection collection) {
        if (!isDetached() && collection != null
                && getActivity() != null
                && !getActivity().isDestroyed()
                && !getActivity().isFinishing()
                && mCollectionListHeader != null) {

            mCollection = collection;

            if (mCollectionListAdapter == null) {
                mCollectionListAdapter = new UserCollectionMarkerAdapter(getActivity(), mCollection, mMarkerListener);
            } else {
                mCollectionListAdapter.setCollection(collection);
            }

            mCollectionListHeader.setCollection(mCollection);
            mCollectionListHeader.setVisibility(View.VISIBLE);
            mCollectionEditorsView.setCollection(collection);

            // The cover URL is requested for the image view's current width and height.
            mImageView.setImageUrl(mCollection.getCoverImageUrlForSize(mImageView.getWidth(), mImageView.getHeight()),
                    new RevealOrFadeImageListener(mImageView).animateIfInstant(true));

            getToolbar().setTitle(mCollection.getName());

            // The layout manager and adapter are set again on every call, even when the adapter
            // already existed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mLockableMultiRecyclerView.setLayoutManager(layoutManager);
            mLockableMultiRecyclerView.setAdapter(mCollectionListAdapter);

            User user = SessionManager.getInstance(getActivity()).getCurrentUser();
            // The add button is for editors only and is tested with mEditors.contains, which
            // depends on User equality, while bindMenu compares ids.
            if (user != null && mCollection.mEditors.contains(user)) {
                mCollectionListHeader.getAddButton().setVisibility(View.VISIBLE);

                if (mCollection.getMarkers().size() < 1){
                    // Posted to the button's queue so the popup is anchored after the visibility
                    // change takes effect. It appears only for a collection with no markers.
                    mCollectionListHeader.getAddButton().post(new Runnable() {
                        @Override
                        public void run() {
                            String copy = getString(R.string.add_places_tooltip);
                            OnboardingFlow.showPopup(mCollectionListHeader.getAddButton(), copy, true,
                                    null, TooltipManager.Gravity.BOTTOM, null);
                        }
                    });
                }

            } else {
                mCollectionListHeader.getAddButton().setVisibility(View.GONE);
            }

            postAnalytics();
        }
    }

    /**
     * Reports a usermap view. With no collection, it sends empty strings for id and title with
     * edit mode 0. Edit mode becomes 1 only for a signed-in user whom isEditor accepts.
     */
    private void postAnalytics() {
        String mapID = "";
        String mapTitle = "";
        int isEditMode = 0;

        if (mCollection != null) {
            User user = SessionManager.getInstance(getActivity()).getCurrentUser();
            mapID = mCollection.getId();
            mapTitle = mCollection.getName();

            if (user != null && mCollection.isEditor(user.getId())) {
                isEditMode = 1;
            }
        }
        AnalyticsManager.trackEvent(getContext(), "usermap", "usermap", mapID, isEditMode, mapTitle);
    }

    /**
     * Asks the server to flip the marker's like state, and changes the local marker only in the
     * success callback. Example: with mIsLiked false and mLikeCount 3, a like is sent, and on
     * success the marker becomes true with a count of 4. A 409 reply just redraws the list with
     * unchanged data; other errors show a toast. Nothing is sent if the upsell dialog appears.
     */
    final void onToggleLike(final UserCollectionMarker marker) {
        if (!UpsellDialog.presentIfNeeded(getContext())) {
            boolean isLiked = !marker.mIsLiked;
            final boolean finalIsLiked = isLiked;
            // Reads mUsername straight from getCurrentUser(), so this path needs a signed-in user.
            AnalyticsManager.trackEvent(getContext(), "usermap", "usermap-tiplike", marker.getBusinessId(), isLiked ? 1 : 0, SessionManager.getInstance(getContext()).getCurrentUser().mUsername);

            VolleyManager.getInstance(getContext()).getRequestQueue().add(
                    ActivityItemRequest.newLikeCommentRequest(getContext(), marker.getId(), isLiked, new com.android.volley.Response.Listener<Integer>() {
                                @Override
                                public void onResponse(Integer response) {
                                    marker.mLikeCount += finalIsLiked ? 1 : -1;
                                    marker.mIsLiked = finalIsLiked;
                                    mCollectionListAdapter.setCollection(mCollection);
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (error.networkResponse != null && error.networkResponse.statusCode == 409) {
                                        mCollectionListAdapter.setCollection(mCollection);
                                    } else {
                                        ToastUtils.showToastForTipLikeFailed(getContext(), finalIsLiked);
                                    }
                                }
                            }
                    ));
        }
    }

    /**
     * The marker is removed locally, by business id, only after the action creator reports
     * success. On failure the list stays as it was and a toast is shown.
     */
    final void onDeleteMarker(final UserCollectionMarker marker) {
        UserCollectionActionCreator.deleteMarker(getActivity(), marker,
                new UserCollectionActionCreator.CompletionListener() {
                    @Override
                    public void onActionSucceeded() {
                        mCollection.removeMarker(marker.getBusinessId());
                        mCollectionListAdapter.setCollection(mCollection);
                    }

                    @Override
                    public void onActionFailed() {
                        Toast.makeText(getActivity(), R.string.error_couldnt_delete_marker, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Header buttons mirror the menu actions; all except add and share go straight to the
     * CollectionActivity host.
     */
    private CollectionDetailListHeaderView.Listener mHeaderViewListener = new CollectionDetailListHeaderView.Listener() {
        @Override
        public void showMap() {
            ((CollectionActivity) getActivity()).switchToMap();
        }

        @Override
        public void toggleFollow() {
            ((CollectionActivity) getActivity()).toggleFollow();
        }

        @Override
        public void edit() {
            ((CollectionActivity) getActivity()).showSettings();
        }

        @Override
        public void share() {
            String shareText = getContext().getString(R.string.share_map_text, mCollection.getName(), mCollection.getDeepLink(getActivity()));
            String shareSubject = getContext().getString(R.string.share_map_subject, mCollection.getName());
            ShareUtils.showShareSheet(getActivity(), shareText, shareSubject);

            if (mCollection != null) {
                // Share source 1 marks the header button, as opposed to 0 for the menu item.
                AnalyticsUtils.reportAnalyticsUsermapShare(getContext(), 1, mCollection.getName(), mCollection.getId());
                CustomEvent.Builder builder = new CustomEvent.Builder("share_social");
                UAirship.shared().getAnalytics().addEvent(builder.create());
            }
        }

        @Override
        public void add() {
            if (mCollection == null) {
                return;
            }

            Intent bulkAdd = BulkAddActivity.getIntent(getActivity(), mCollection);
            // Reload the collection once the bulk-added places are stored
            Db.getInstance(getActivity()).registerDbObserver(mDbObserver);
            // Started on the activity with request code 2351, so the result goes to the activity.
            // This fragment picks up the new places through the Db observer registered above.
            getActivity().startActivityForResult(bulkAdd, 2351);

            // Each add sends two events, one for bulk add and one for place add.
            AnalyticsManager.trackEvent(getActivity(), "usermap", "usermap-bulk-add", mCollection.getId(), mCollection.getName());
            AnalyticsManager.trackEvent(getActivity(), "usermap", "usermap-addplace", mCollection.getId(), mCollection.getName());
        }
    };

    /**
     * List item callbacks from the adapter. Marker edits start from the fragment, so their results
     * reach onActivityResult here, while details open through the activity with
     * REQUEST_CODE_REPLY.
     */
    private UserCollectionMarkerAdapter.Listener mMarkerListener = new UserCollectionMarkerAdapter.Listener() {
        @Override
        public void onPlaceClicked(Place place) {
            startActivity(PlaceDetailActivity.createIntent(getActivity(), place));
        }

        @Override
        public void onEdit(UserCollectionMarker marker) {
            startActivityForResult(WriteTipActivity.getIntent(getContext(), marker), REQUEST_CODE_EDIT_MARKER);
        }

        @Override
        public void onDelete(UserCollectionMarker marker) {
            onDeleteMarker(marker);
        }

        @Override
        public void onToggleLike(UserCollectionMarker marker) {
            CollectionDetailListFragment.this.onToggleLike(marker);
        }

        @Override
        public void onViewDetails(UserCollectionMarker marker) {
            Intent intent = CommentDetailActivity.getIntent(getActivity(), marker.getId(), true);
            getActivity().startActivityForResult(intent, REQUEST_CODE_REPLY);
        }

        @Override
        public void onViewPhoto(UserCollectionMarker marker) {
            // The lightbox gets a one-item list holding only this marker's photo, opened at index
            // 0.
            ArrayList photos = new ArrayList<>();
            photos.add(new PhotoItemIxlezo(marker));
            Intent intent = new Intent(getContext(), PhotoLightboxActivity.class);
            intent.putExtra("photos", photos);
            intent.putExtra("index", 0);
            getContext().startActivity(intent);
        }
    };

    /**
     * Handles clicks by view id, alongside the menu cases. Here action_follow opens
     * CollectionEditActivity instead of toggling follow, and share sends no analytics.
     */
    @Override
    public void onClick(View view) {
        CollectionActivity host = ((CollectionActivity) getActivity());
        switch (view.getId()) {
            case R.id.action_share:
                if (mCollection != null) {
                    ShareUtils.showShareSheet(host, getString(R.string.share_map_text, mCollection.getName(), mCollection.getDeepLink(host.getApplicationContext())), getString(R.string.share_map_subject, mCollection.getName()));
                }
                break;
            case R.id.action_map:
                host.switchToMap();
                break;
            case R.id.action_edit:
                host.showSettings();
                break;
            case R.id.action_follow:
                Intent intent = CollectionEditActivity.getIntent(getActivity(), mCollection, false, false);
                getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.attach_photo_button:
                if (mCameraReturnFilepath == null) {
                    mCameraReturnFilepath = MediaUtils.getOutputMediaFileUri(MediaUtils.MEDIA_FILE_TYPE_IMAGE);
                }
                MediaUtils.openMediaChooserActivity(getActivity(), null, true, mCameraReturnFilepath);
                break;
        }
    }

    /**
     * Handles only edited markers. The returned map_marker replaces the matching one in
     * mCollection and the list redraws. A cancelled result or missing data leaves everything
     * unchanged, and super is called in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT_MARKER:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    UserCollectionMarker marker = data.getParcelableExtra("map_marker");
                    mCollection.replaceMarker(marker);
                    mCollectionListAdapter.setCollection(mCollection);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes the observer so Db drops its reference to this fragment once it is destroyed,
        // then detaches the listeners set in onViewCreated.
        Db.getInstance(getActivity()).removeDbObserver(mDbObserver);
        mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangeListener);
        mCollectionListHeader.setListener(null);
        super.onDestroy();
    }

    private AppBarLayout.OnOffsetChangedListener mOffsetChangeListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // progress is the collapsed fraction: 0 when the app bar is fully open and 1 when it
            // is fully collapsed.
            float progress = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();

            // Fade the scrim, shadow and toolbar in between 40% and 60% of the collapse
            float statusbarScrimAlpha;
            // Example: a total range of 500 and an offset of -250 give a progress of 0.5. That
            // gives an alpha of (0.5 - 0.4) / 0.2 = 0.5 and a title alpha of (int) (0.5 * 255) =
            // 127.
            if (progress > 0.6f) {
                statusbarScrimAlpha = 1.0f;
            } else if (progress > 0.4f) {
                statusbarScrimAlpha = (progress - 0.4f) / (0.6f - 0.4f);
            } else {
                statusbarScrimAlpha = 0.0f;
            }
            mStatusbarScrim.setAlpha(statusbarScrimAlpha);
            mToolbarShadow.setAlpha(statusbarScrimAlpha);

            // Clamped to 0..255 for use as an 8-bit alpha. The title is white and the toolbar
            // background is color_primary, both at this alpha.
            int alpha = Math.max(0, Math.min(255, (int) (statusbarScrimAlpha * 255)));
            mToolbar.setTitleTextColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));

            int scrimColor = ContextCompat.getColor(getContext(), R.color.color_primary);
            scrimColor = ColorUtils.setAlphaComponent(scrimColor, alpha);
            mToolbar.setBackgroundColor(scrimColor);
        }
    };
}
