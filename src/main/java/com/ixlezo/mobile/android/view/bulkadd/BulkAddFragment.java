package com.ixlezo.mobile.android.view.bulkadd;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.dialog.WaitSpinnerDialog;
import com.ixlezo.mobile.android.flux.actioncreators.UserCollectionActionCreator;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkersRequest;
import com.ixlezo.mobile.android.view.main.MainFragment;
import com.ixlezo.mobile.android.view.preferences.UnsavedChangesDialogFragment;
import com.ixlezo.mobile.android.view.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main map and search, used to pick several places for one map. Places picked on the map,
 * in the results or in search are only collected here; onPost adds them all in one bulk add
 * request. Leaving with picks asks whether to save them.
 */
public class BulkAddFragment extends MainFragment implements OnBulkAddBusinessListener {

    private static final String ARG_COLLECTION_ID = "arg_collection_id";
    private static final String STATE_KEY_ADDED_BUSINESS_IDS = "addedBusinessIds";

    private String mCollectionId;
    /**
     * The map being added to, read from the db; null until loaded, and isAlreadyInCollection
     * answers false meanwhile.
     */
    UserCollection mCollection;
    private ArrayList<String> mAddedBusinessIds = new ArrayList<>();
    boolean mPosting = false;

    public static BulkAddFragment getInstance(String collectionId) {
        BulkAddFragment fragment = new BulkAddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COLLECTION_ID, collectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollectionId = getArguments().getString(ARG_COLLECTION_ID);

        if (savedInstanceState != null) {
            ArrayList<String> addedBusinessIds = savedInstanceState.getStringArrayList(STATE_KEY_ADDED_BUSINESS_IDS);
            if (addedBusinessIds != null) {
                mAddedBusinessIds = addedBusinessIds;
            }
        }

        // BulkAddActivity stored the map in the db under its id.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, UserCollection>() {
            @Override
            protected UserCollection doInBackground(Void... voids) {
                return DbUtils.get(context, mCollectionId, UserCollection.class);
            }

            @Override
            protected void onPostExecute(UserCollection collection) {
                mCollection = collection;
            }
        }.execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnBulkAddListener(this);
        // A search fragment restored from saved state comes back without its listener.
        mSearchFragment.setBulkAddListener(this);
        // The menu button has nothing to open here.
        mSearchBarFragment.setMenuButtonVisible(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_KEY_ADDED_BUSINESS_IDS, mAddedBusinessIds);
    }

    @Override
    protected SearchFragment getSearchFragment() {
        SearchFragment fragment = SearchFragment.getInstance(true);
        fragment.setBulkAddListener(this);
        return fragment;
    }

    /**
     * Search and the results panel handle back first. Back on the bare map asks whether to save
     * the picks, if there are any; otherwise the activity closes.
     */
    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }
        if (getFragmentManager().getBackStackEntryCount() == 0 && !mAddedBusinessIds.isEmpty()) {
            new UnsavedChangesDialogFragment().show(getFragmentManager(), UnsavedChangesDialogFragment.FRAGMENT_TAG);
            return true;
        }
        return false;
    }

    /**
     * Adds the picked places to the map in one request. On success the map in the db gets the new
     * markers, the stores hear of each one, and the activity closes with RESULT_OK.
     */
    public void onPost() {
        final Activity activity = getActivity();
        if (mPosting || activity == null) {
            return;
        }
        if (mAddedBusinessIds.isEmpty()) {
            activity.finish();
            return;
        }

        UserCollectionMarkersRequest request = UserCollectionMarkersRequest.bulkAddMarkerRequest(activity, mCollectionId,
                new ArrayList<>(mAddedBusinessIds),
                new Response.Listener<List<UserCollectionMarker>>() {
                    @Override
                    public void onResponse(List<UserCollectionMarker> markers) {
                        WaitSpinnerDialog.dismiss();
                        mPosting = false;
                        onMarkersAdded(markers);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WaitSpinnerDialog.dismiss();
                        mPosting = false;
                        if (getActivity() != null) {
                            VolleyErrorDialog.showErrorDialog(getActivity(), error);
                        }
                    }
                });
        // The request is null without a signed-in user.
        if (request != null) {
            mPosting = true;
            AnalyticsManager.trackEvent(activity, "usermap", "usermap-bulk-add-post", mCollectionId, mAddedBusinessIds.size(), null);
            WaitSpinnerDialog.showSpinner(activity);
            VolleyManager.getInstance(activity).getRequestQueue().add(request);
        }
    }

    final void onMarkersAdded(List<UserCollectionMarker> markers) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        UserCollection collection = mCollection != null ? mCollection
                : DbUtils.<UserCollection>get(activity, mCollectionId, UserCollection.class);
        if (collection != null && markers != null) {
            collection.getMarkers().addAll(markers);
            collection.mMarkersCount += markers.size();
            // The map screen that started this one reloads the map when it is stored.
            DbUtils.put(activity, collection.getId(), collection);
        }
        if (markers != null) {
            for (UserCollectionMarker marker : markers) {
                UserCollectionActionCreator.tempBroadcastMarkerCreate(marker, collection);
            }
        }

        mAddedBusinessIds.clear();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    //region OnBulkAddBusinessListener

    @Override
    public void addBusiness(String businessId) {
        if (!mAddedBusinessIds.contains(businessId)) {
            mAddedBusinessIds.add(businessId);
        }
    }

    /**
     * Returns true when the id was picked.
     */
    @Override
    public boolean removeBusiness(String businessId) {
        return mAddedBusinessIds.remove(businessId);
    }

    @Override
    public boolean isAdded(String businessId) {
        return mAddedBusinessIds.contains(businessId);
    }

    @Override
    public boolean isAlreadyInCollection(String businessId) {
        if (mCollection != null) {
            for (UserCollectionMarker marker : mCollection.getMarkers()) {
                // Business ids are matched ignoring case, as in the place card list.
                if (marker.getBusinessId().equalsIgnoreCase(businessId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getCollectionId() {
        return mCollectionId;
    }

    //endregion
}
