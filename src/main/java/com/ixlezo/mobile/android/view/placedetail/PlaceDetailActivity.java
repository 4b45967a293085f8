/*
 * Hosts the place detail list fragment after resolving the place id from the launching intent. The
 * id comes from the last path segment of the data URI when one is present. Otherwise it comes from
 * a Place parcelled under ARG_PLACE. The fragment is then created with that id and put into the
 * layout container.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.view.ToolbarActivity;

public class PlaceDetailActivity extends ToolbarActivity {
    public static final String ARG_PLACE = "place";
    private PlaceDetailListFragment mPlaceDetailFragment;

    /**
     * Builds a launch intent carrying the whole Place as a parcelable extra, which is the second
     * id source that onCreate reads.
     */
    public static Intent createIntent(final Context context, final Place place) {
        Intent intent = new Intent(context, PlaceDetailActivity.class);
        intent.putExtra(ARG_PLACE, place);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_detail);

        final String id;
        final Intent intent = getIntent();
        if (intent != null) {
            final Uri uri = intent.getData();
            // A data URI wins over any Place extra. For a path /places/42 the id is "42".
            if (uri != null) {
                id = uri.getLastPathSegment();
            } else {
                final Place place = intent.getParcelableExtra(ARG_PLACE);
                id = (place != null ? place.getId() : null);
            }
        } else {
            // With no intent the id stays null, and the fragment is still created with it.
            id = null;
        }
        // replace swaps out any fragment already in the container, so a recreated activity holds
        // the new instance.
        mPlaceDetailFragment = PlaceDetailListFragment.newInstance(id);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_place_detail, mPlaceDetailFragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPlaceDetailFragment != null) {
            mPlaceDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
