package com.ixlezo.mobile.android.view.list;

import android.content.Intent;
import android.os.Bundle;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import java.util.ArrayList;

public class PlaceCardListActivity extends ToolbarActivity {
    // BEGIN Bundle keys
    private static final String ARG_KEY_PLACES_ARRAY_LIST = "places";
    private static final String ARG_KEY_TITLE = "title";

    // Key for the place data list
    public static final String ARG_KEY_PLACE_DATA_ARRAY_LIST = "place_data";

    // Key for the isBulkAdd boolean in the bundle passed in
    public static final String ARG_KEY_IS_BULK_ADD = "is_bulk_add";

    // Collection into which to add the places
    public static final String ARG_KEY_COLLECTION_ID = "collection_id";

    // List of business ids that are already in the collection
    public static final String ARG_KEY_ALREADY_ADDED_BUSINESS_IDS = "already_added_business_ids";

    // Key for the list of business ids that have been added to the collection
    public static final String RESULT_KEY_ADDED_BUSINESS_IDS = "added_business_ids";

    // Key for the list of business ids that have been removed from the collection
    public static final String RESULT_KEY_REMOVED_BUSINESS_IDS = "removed_business_ids";
    // END Bundle keys

    private PlaceCardListFragment mListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_card_list);
        // This slide-up entry is mirrored by the slide-down exit in onBackPressed.
        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up_20);

        mListFragment = new PlaceCardListFragment();

        // If we are in the process of bulk adding our take some extra info from the bundle
        boolean isBulkAdd = getIntent().getBooleanExtra(ARG_KEY_IS_BULK_ADD, false);
        // The collection id stays null and the list stays empty unless this is a bulk add.
        String collectionId = null;
        ArrayList<String> alreadyAddedBusinessIds = new ArrayList<String>();
        if (isBulkAdd) {
            collectionId = getIntent().getStringExtra(ARG_KEY_COLLECTION_ID);
            // This returns null when the extra is absent, so the fragment can still receive a null
            // list.
            alreadyAddedBusinessIds = getIntent().getStringArrayListExtra(ARG_KEY_ALREADY_ADDED_BUSINESS_IDS);
        }

        mListFragment.setIsBulkAdd(isBulkAdd, collectionId, alreadyAddedBusinessIds);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place_card_list, mListFragment).commit();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without extras no data is set, and the title stays at its default.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            ArrayList places = b.getParcelableArrayList(ARG_KEY_PLACES_ARRAY_LIST);
            ArrayList placeData = b.getParcelableArrayList(ARG_KEY_PLACE_DATA_ARRAY_LIST);
            mListFragment.setAnimationDelay(500);

            // Place data takes precedence, and the places list is used only when there is no place
            // data. Both may be null.
            if (placeData == null) {
                mListFragment.setPlaces(places);
            } else {
                mListFragment.setData(placeData);
            }

            String title = b.getString(ARG_KEY_TITLE);

            setTitle(title == null ? getString(R.string.places) : title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Returns the added and removed business ids to the caller
    public void onBackPressed() {
        // Assign the result variables, whether we were bulk add or not
        ArrayList<String> addedBusinessIds = mListFragment.getAddedBusinessIds();
        ArrayList<String> removedBusinessIds = mListFragment.getRemovedBusinessIds();
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_KEY_ADDED_BUSINESS_IDS,addedBusinessIds);
        data.putStringArrayListExtra(RESULT_KEY_REMOVED_BUSINESS_IDS, removedBusinessIds);
        setResult(RESULT_OK, data);
        // setResult must come before this call, because super finishes the activity.
        super.onBackPressed();
        // Called after finishing so it replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_down_20, R.anim.slide_out_down);
    }
}
