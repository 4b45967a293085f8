/*
 * Shows a screen where the user picks a collection for a place before writing a tip. The static
 * intent builder caches the place in DbUtils and sends only its id, which onCreate hands to a new
 * ChooseCollectionFragment. When the fragment reports a choice, WriteTipActivity is started for a
 * result. That result is passed back to the fragment, which decides whether this activity
 * finishes.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;

public class ChooseCollectionActivity extends ToolbarActivity implements ChooseCollectionFragment.OnChooseCollectionListener {

    private static final String ARG_PLACE_ID = "place_id";
    /**
     * Request code for WriteTipActivity; onActivityResult forwards only results that carry it.
     */
    private static final int REQUEST_CODE_WRITE_TIP = 77;

    public static Intent getIntent(Context context, Place place) {
        // Only the id travels in the intent, so the place is stored first; if the fragment's
        // lookup by that id finds nothing, it builds neither header nor list.
        DbUtils.put(context, place.getId(), place, false);
        Intent intent = new Intent(context, ChooseCollectionActivity.class);
        intent.putExtra(ARG_PLACE_ID, place.getId());
        return intent;
    }

    private String mPlaceId;
    private ChooseCollectionFragment mChooseCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);

        Intent intent = getIntent();
        mPlaceId = intent.getStringExtra(ARG_PLACE_ID);

        mChooseCollectionFragment = ChooseCollectionFragment.getInstance(mPlaceId);
        mChooseCollectionFragment.setOnChooseCollectionListener(this);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Each onCreate builds a new fragment and replace swaps it into the frame, so the listener
        // set above belongs to the instance shown.
        transaction.replace(R.id.frame_layout, mChooseCollectionFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.content_creation_title);
    }

    @Override
    public void onChooseCollection(UserCollection collection) {
        wrapUp(collection);
    }

    private void wrapUp(UserCollection collection) {
        startActivityForResult(WriteTipActivity.getIntent(this, mPlaceId, collection), REQUEST_CODE_WRITE_TIP);
    }

    @Override
    public void onBackPressed() {
        // Modal type 3 with an empty label marks leaving by back; the fragment logs 1 for an
        // existing collection and 2 for a new one.
        reportAnalyticsChooseMap(3, "");
        super.onBackPressed();
    }

    private void reportAnalyticsChooseMap(int modal_type, String label) {
        User currentUser = SessionManager.getInstance(this).getCurrentUser();
        AnalyticsManager.trackEvent(this, "bizdetail", "choosemap", (currentUser != null ? currentUser.mUsername : ""), modal_type, label);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment's default branch copies this result to the activity and finishes on
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_WRITE_TIP && mChooseCollectionFragment != null) {
            mChooseCollectionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
