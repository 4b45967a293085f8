/*
 * Shows the place being tipped and a list of the user's collections, headed by a row for creating
 * a new one, and reports the chosen collection to a listener. The place is read from DbUtils using
 * the id in the fragment arguments. onResume rebuilds the list each time, wrapping
 * CollectionsAdapter in a PagedAdapter whose UserCollectionPageAdapter callback appends each page
 * to mUserCollections. Tapping an existing unflagged collection, or creating one in
 * CollectionEditActivity, sends the collection to the same listener. Any other activity result is
 * copied onto the host activity's result.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserCollectionPageAdapter;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.util.holder.ContentCreationCollectionHolder;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailHolder;
import com.ixlezo.mobile.android.view.ToolbarFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseCollectionFragment extends ToolbarFragment {

    private static final String ARG_PLACE_ID = "place_id";

    public static ChooseCollectionFragment getInstance(String placeId) {
        ChooseCollectionFragment fragment = new ChooseCollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PLACE_ID, placeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request code for CollectionEditActivity; onActivityResult treats every other code as the
     * forwarded write-tip result.
     */
    private static final int REQUEST_CODE_NEW_COLLECTION = 2;
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_CREATE_COLLECTION = 2;

    private RecyclerView mCollectionRecyclerView;
    /**
     * Shared by the adapter and the page callback; row n of the list reads index n minus one, so
     * changes here must be followed by notifyDataSetChanged.
     */
    List<UserCollection> mUserCollections;
    CollectionsAdapter mCollectionsAdapter;
    private Place mPlace;
    OnChooseCollectionListener mOnChooseCollectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_choose_collection, container, false);
        mUserCollections = new ArrayList<>();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCollectionRecyclerView = (RecyclerView)view.findViewById(R.id.collections_recyclerview);
        mCollectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        Bundle args = getArguments();
        // If the id is missing or DbUtils has no place for it, mPlace stays null, the header stays
        // unfilled and setupAdapters builds nothing.
        String placeId = args.getString(ARG_PLACE_ID, null);
        if (placeId != null) {
            mPlace = DbUtils.get(getActivity(), placeId, Place.class);
            if (mPlace != null) {
                View placeInfoView = view.findViewById(R.id.place_info);
                ListTitleDetailHolder listTitleDetailHolder = new ListTitleDetailHolder(placeInfoView);
                listTitleDetailHolder.setPlace(mPlace);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        setupAdapters();
    }

    /**
     * Runs on every resume, so returning from another screen drops the old list and reloads pages
     * from the start.
     */
    private void setupAdapters() {
        if (mPlace != null) {
            mUserCollections = new ArrayList<>();
            mCollectionsAdapter = new CollectionsAdapter();
            PagedAdapter pagedAdapter = new PagedAdapter(getActivity(), mCollectionsAdapter, new UserCollectionPageAdapter(getActivity(), mPlace.getId(), new UserCollectionPageAdapter.DataCallbacks() {
                @Override
                public void onDataLoaded(List<UserCollection> results) {
                    mUserCollections.addAll(results);
                    mCollectionsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onDataFailed(VolleyError error) {
                    // A page can fail after the user has left, so the toast is shown only while
                    // the activity exists and is not destroyed.
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        String errMessage = VolleyErrorUtils.getErrorMessage(getActivity(), error);
                        Toast.makeText(getActivity(), errMessage, Toast.LENGTH_LONG).show();
                    }
                }
            }));
            mCollectionRecyclerView.setAdapter(pagedAdapter);
            // For a default user the session's default collections are appended to the list as
            // well.
            if (SessionManager.getInstance(getActivity()).isCurrentUserDefault()) {
                mUserCollections.addAll(SessionManager.getInstance(getActivity()).getDefaultCollections());
            }
            mCollectionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list the adapter reads, so the row count becomes its size plus one.
     */
    public void setUsercollections(List<UserCollection> collections) {
        mUserCollections = collections;
        if (mCollectionsAdapter != null) {
            mCollectionsAdapter.notifyDataSetChanged();
        }
    }

    public void setOnChooseCollectionListener(OnChooseCollectionListener onChooseCollectionListener) {
        mOnChooseCollectionListener = onChooseCollectionListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEW_COLLECTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The editor returns only an id; the collection is read from DbUtils by that
                    // id and goes to the listener, the same path as tapping an existing row.
                    String collectionId = data.getStringExtra(CollectionEditActivity.RESULT_KEY_COLLECTION_ID);
                    UserCollection collection = DbUtils.get(getActivity(), collectionId, UserCollection.class);
                    if (mOnChooseCollectionListener != null) {
                        mOnChooseCollectionListener.onChooseCollection(collection);
                    }
                }
                break;
            default:
                // In practice this is the write-tip result forwarded by the activity; on RESULT_OK
                // the activity finishes, otherwise the user stays and can pick again.
                getActivity().setResult(resultCode, data);
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }
        }
    }

    final void reportAnalyticsWritetipNewcollection() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            User currentUser = SessionManager.getInstance(activity).getCurrentUser();
            AnalyticsManager.trackEvent(activity, "writetip", "writetip-newcollection", currentUser != null ? currentUser.mUsername : "", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The support action bar is reached through the host activity, so this assumes an
        // AppCompatActivity host; the close icon replaces the usual up arrow.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);
        }
    }

    public interface OnChooseCollectionListener {
        void onChooseCollection(UserCollection collection);
    }

    public static class CreateCollectionViewHolder extends RecyclerView.ViewHolder {
        public CreateCollectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row 0 is always the create row and row n shows mUserCollections.get(n - 1); for example
     * three collections give four rows.
     */
    class CollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private CollectionsAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            switch (viewType) {
                case VIEW_TYPE_CREATE_COLLECTION: {
                    View itemView = inflater.inflate(R.layout.content_creation_list_create_collection, parent, false);
                    holder = new CreateCollectionViewHolder(itemView);
                    break;
                }
                default: {
                    View itemView = inflater.inflate(R.layout.list_content_creation_collection, parent, false);
                    holder = new ContentCreationCollectionHolder(itemView);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Position 0 is the "create collection" row; collections follow, offset by one.
            if (position == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When presentIfNeeded returns true the tap does nothing more: no
                        // analytics and no editor.
                        if (!UpsellDialog.presentIfNeeded(getActivity())) {
                            reportAnalyticsWritetipNewcollection();
                            reportAnalyticsChooseMap(2, "");
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult with REQUEST_CODE_NEW_COLLECTION.
                            startActivityForResult(CollectionEditActivity.getIntent(getActivity(), null, false, false), REQUEST_CODE_NEW_COLLECTION);
                        }
                    }
                });
            } else if (holder instanceof ContentCreationCollectionHolder) {
                UserCollection collection = mUserCollections.get(position - 1);
                ContentCreationCollectionHolder ccch = (ContentCreationCollectionHolder)holder;
                ccch.setCollection(collection);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UpsellDialog.presentIfNeeded(getActivity())) {
                            // Looked up again at click time using the position captured when the
                            // row was bound.
                            UserCollection clickedCollection = mUserCollections.get(position - 1);
                            reportAnalyticsChooseMap(1, clickedCollection.getName());
                            // A flagged collection only gets the already-added toast and is not
                            // passed on, but the analytics event above is still logged.
                            if (clickedCollection.mIsFlagged) {
                                Toast.makeText(v.getContext(), R.string.content_creation_already_added, Toast.LENGTH_LONG).show();
                            } else {
                                // Hands the pick to the host, which opens the tip editor.
                                mOnChooseCollectionListener.onChooseCollection(clickedCollection);
                            }
                        }
                    }
                });
                // Asks the holder for its popup on the first collection row only, and again each
                // time that row is bound.
                if (position == 1) {
                    ccch.showPopup();
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list still yields one row, the create row.
            return mUserCollections == null ? 1 : mUserCollections.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = VIEW_TYPE_CONTENT;
            if (position == 0) {
                viewType = VIEW_TYPE_CREATE_COLLECTION;
            }
            return viewType;
        }

        /**
         * Logs the same event as the activity; modal type 1 carries the collection name as label,
         * and 2 marks starting a new collection.
         */
        final void reportAnalyticsChooseMap(int modal_type, String label) {
            User currentUser = SessionManager.getInstance(getActivity()).getCurrentUser();
            AnalyticsManager.trackEvent(getContext(), "bizdetail", "choosemap", (currentUser != null ? currentUser.mUsername : ""), modal_type, label);
        }
    }


}
