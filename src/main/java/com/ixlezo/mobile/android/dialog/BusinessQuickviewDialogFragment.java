/*
 * Shows a place and its activity items in a dimmed, title-less dialog built around a
 * BusinessQuickviewCard, and turns the card's taps into place-details, directions or
 * collection-picking screens. newInstance packs the place, items and two flags into arguments.
 * onCreateDialog reads them back, preferring saved state after recreation, into mData and fills
 * the card. onSaveInstanceState writes the place, items and only-activity flag under the same
 * keys, so a recreated dialog rebuilds the same card. The bulk-add listener must be set before
 * onCreateDialog for the card to receive it.
 */
package com.ixlezo.mobile.android.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.BusinessQuickviewData;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;
import com.ixlezo.mobile.android.view.businessquickview.BusinessQuickviewCard;
import com.ixlezo.mobile.android.view.contentcreation.ChooseCollectionActivity;

import java.util.ArrayList;
import java.util.List;

public class BusinessQuickviewDialogFragment extends DialogFragment {
    /**
     * These keys are shared by the arguments bundle and the saved-state bundle, so either can be
     * read the same way.
     */
    private static final String KEY_ONLY_ACTIVITY = "only_activity";
    private static final String KEY_PLACE = "place";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_REMOTE_ACTIVITY = "remote_activity";

    public static final String FRAGMENT_TAG = BusinessQuickviewDialogFragment.class.getName();

    /**
     * Set only through setOnBulkAddBusinessListener and not saved, so after recreation it stays
     * null unless set again.
     */
    OnBulkAddBusinessListener mBulkAddBusinessListener;

    private BusinessQuickviewData mData = null;

    private BusinessQuickviewCard mCard;

    private final BusinessQuickviewCard.Delegate mCardDelegate = new BusinessQuickviewCard.Delegate() {
        @Override
        public void dismiss() {
            // Allowing state loss lets the card close the dialog even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        }

        @Override
        public void navigateToPlaceDetails(BusinessQuickviewCard businessCard, View transitionView, Place place) {
            if (getActivity() == null || place == null) {
                return;
            }

            RoutingRequest request = new RoutingRequest();
            request.start = new LonLat(-73.9700, 40.7660);
            request.end = new LonLat(place.getLocation());
            request.mode = RoutingRequest.MODE_DRIVING;

            Intent i = IntentUtils.getPlaceIntent(getActivity(), place.getId());
            // With a bulk-add listener present the tap opens nothing and the dialog stays up; only
            // without one does it open the place screen and close.
            if (mBulkAddBusinessListener == null) {
                getActivity().startActivity(i);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void navigateToDirections(BusinessQuickviewCard businessCard, View transitionView, Place place) {
            MapUtils.navigateToPlace(businessCard.getContext(), place);
        }

        @Override
        public void addToMapButtonTapped(BusinessQuickviewCard businessCard, View transitionView, Place place) {
            Intent i = ChooseCollectionActivity.getIntent(getActivity(), place);
            // Started from the host activity, so the result with request code 21512 arrives in the
            // activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(i, 21512);
        }
    };

    public static BusinessQuickviewDialogFragment newInstance(Place place, List<ActivityItem> activity) {
        // Defaults remoteActivity to true and onlyActivity to false.
        return newInstance(place, activity, true, false);
    }

    public static BusinessQuickviewDialogFragment newInstance(Place place, List<ActivityItem> activity,
                                                              boolean remoteActivity, boolean onlyActivity) {
        BusinessQuickviewDialogFragment f = new BusinessQuickviewDialogFragment();

        Bundle b = new Bundle();
        b.putBoolean(KEY_REMOTE_ACTIVITY, remoteActivity);
        b.putBoolean(KEY_ONLY_ACTIVITY, onlyActivity);
        b.putParcelable(KEY_PLACE, place);

        // A null list leaves the key absent, so onCreateDialog reads null and mData's item list
        // stays null.
        if (activity != null) {
            b.putParcelableArrayList(KEY_ACTIVITY, new ArrayList<ActivityItem>(activity));
        }

        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // After recreation saved state wins; it holds the place, items and only-activity flag
        // written by onSaveInstanceState.
        Bundle bundle =  savedInstanceState == null ? args : savedInstanceState;

        boolean onlyActivity = bundle.getBoolean(KEY_ONLY_ACTIVITY);
        Place place = bundle.getParcelable(KEY_PLACE);
        ArrayList<ActivityItem> items = bundle.getParcelableArrayList(KEY_ACTIVITY);

        mData = new BusinessQuickviewData();
        mData.mPlace = place;
        mData.mActivityItemList = items;

        mCard = new BusinessQuickviewCard(getActivity());
        mCard.setDelegate(mCardDelegate);
        mCard.showOnlyActivity(onlyActivity);

        populateCard();

        final Dialog dlg = new Dialog(getActivity(), R.style.BusinessQuickview);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(mCard);
        dlg.setCanceledOnTouchOutside(true);
        // Dims the screen behind the dialog to 75 percent.
        dlg.getWindow().setDimAmount(0.75f);

        return dlg;
    }

    /**
     * Populate UI elements to prepare to show
     */
    private void populateCard() {
        mCard.setData(mData.mPlace, mData.mActivityItemList);
        // The listener is read only here, so one set after the dialog is built won't reach the
        // card.
        mCard.setOnBulkAddBusinessListener(mBulkAddBusinessListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_PLACE, mData.mPlace);
        // Taken from the arguments rather than the card; with no arguments the flag is saved as
        // false.
        outState.putBoolean(KEY_ONLY_ACTIVITY, getArguments() != null && getArguments().getBoolean(KEY_ONLY_ACTIVITY));

        if (mData.mActivityItemList != null) {
            outState.putParcelableArrayList(KEY_ACTIVITY, new ArrayList<ActivityItem>(mData.mActivityItemList));
        }
    }

    public void setOnBulkAddBusinessListener(OnBulkAddBusinessListener listener) {
        mBulkAddBusinessListener = listener;
    }
}
