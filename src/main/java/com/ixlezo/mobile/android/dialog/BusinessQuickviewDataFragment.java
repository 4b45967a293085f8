/*
 * Holds a BusinessQuickviewData in a fragment with no UI that keeps its instance across
 * configuration changes. Callers store the data with setData and read its activity items and place
 * back through the getters. The getters read straight from the stored object, so setData must come
 * first.
 */
package com.ixlezo.mobile.android.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixlezo.mobile.android.model.BusinessQuickviewData;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.activity.ActivityItem;

import java.util.List;

/**
 * Retains data in a headless fragment for easy access
 */
public class BusinessQuickviewDataFragment extends Fragment {
    public static final String FRAGMENT_TAG = BusinessQuickviewDataFragment.class.getName();
    public static final int RESULT_ERROR = 1;

    // State
    BusinessQuickviewData mData;

    /*
        Factory
     */
    public static BusinessQuickviewDataFragment newInstance() {
        return new BusinessQuickviewDataFragment();
    }

    /*
        Public
     */

    public List<ActivityItem> getActivityItems() {
        return mData.mActivityItemList;
    }
    public Place getPlace() { return mData.mPlace; }

    /*
        Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, the same fragment object and its mData survive when the
        // hosting activity is recreated, instead of being rebuilt empty.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The target is cleared before saving state.
        setTargetFragment(null, 2424);

        super.onSaveInstanceState(outState);
    }

    /*
        Public
     */

    public void setData(BusinessQuickviewData data) {
        mData = data;
    }
}
