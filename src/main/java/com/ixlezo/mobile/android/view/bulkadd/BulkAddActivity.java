/*
 * Hosts the bulk-add fragment for one user collection and relays results back into it. getIntent
 * stores the collection through DbUtils under its id and passes only that id as an extra, which
 * onCreate reads back to build the fragment. Business ids added or removed on the screen started
 * with REQUEST_CODE_BUILDING_PIN are replayed into the fragment. The unsaved-changes dialog
 * callbacks either post through the fragment or track a cancel event and finish.
 */
package com.ixlezo.mobile.android.view.bulkadd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.main.MainFragment;
import com.ixlezo.mobile.android.view.preferences.UnsavedChangesDialogFragment;

import java.util.ArrayList;

public class BulkAddActivity extends ToolbarActivity implements MainFragment.OnFragmentInteractionListener,
        UnsavedChangesDialogFragment.OnSaveDialogClickedListener {
    private static final String ARG_COLLECTION_ID = "arg_collection_id";
    public static final int REQUEST_CODE_BUILDING_PIN = 5;

    private BulkAddFragment mBulkAddFragment;

    /**
     * Stores the collection with DbUtils keyed by its id, so the intent itself carries only the id
     * string.
     */
    public static Intent getIntent(Context context, UserCollection collection) {
        Intent intent = new Intent(context, BulkAddActivity.class);
        intent.putExtra(ARG_COLLECTION_ID, collection.getId());
        DbUtils.put(context, collection.getId(), collection);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Added ids are applied to the fragment before removed ones, one call per id.
        if (requestCode == REQUEST_CODE_BUILDING_PIN && resultCode == RESULT_OK && data != null) {
            ArrayList<String> addedBusinessIds = data.getStringArrayListExtra("added_business_ids");
            for (String businessId : addedBusinessIds) {
                mBulkAddFragment.addBusiness(businessId);
            }
            ArrayList<String> removedBusinessIds = data.getStringArrayListExtra("removed_business_ids");
            for (String businessId : removedBusinessIds) {
                mBulkAddFragment.removeBusiness(businessId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; default handling runs only when there is no
        // fragment or it returns false.
        if (mBulkAddFragment == null || !mBulkAddFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onMainMenuClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String collectionId = intent.getStringExtra(ARG_COLLECTION_ID);

        // The result defaults to canceled, so leaving by back or by Don't save reports
        // RESULT_CANCELED unless a result is set later.
        setResult(RESULT_CANCELED);

        // Looking up the fragment by its class-name tag first means a recreated activity reuses
        // the existing fragment instead of adding a second one over content.
        mBulkAddFragment = (BulkAddFragment) getSupportFragmentManager().findFragmentByTag(BulkAddFragment.class.getName());
        if (mBulkAddFragment == null) {
            mBulkAddFragment = BulkAddFragment.getInstance(collectionId);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mBulkAddFragment,
                    BulkAddFragment.class.getName()).commit();
        }
    }

    @Override
    public void onDontSaveClicked() {
        AnalyticsManager.trackEvent(this,
                "usermap",
                "usermap-addplace-cancel");
        finish();
    }

    @Override
    public void onSaveClicked() {
        // Posting is delegated to the fragment; the activity does not finish here.
        mBulkAddFragment.onPost();
    }
}
