/*
 * Hosts the pin-dropping fragment and returns the chosen place to the caller. createIntent puts
 * the starting LonLat in the extras. onCreate either reuses the fragment saved by
 * onSaveInstanceState or builds a new one from that location. wrapUp sends the Place back with
 * RESULT_OK and finishes. Back presses go to the fragment first, and a denied location permission
 * request shows an explanation dialog.
 */
package com.ixlezo.mobile.android.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.TrackedActionBarActivity;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.PermissionUtils;

/**
 * Wrapper for DropPinFragment.
 */
public class
DropPinActivity
        extends TrackedActionBarActivity {

    private static final String
            EXTRA_KEY_LOCATION = "lonlat";

    static final int
            REQUEST_CODE_LOCATION_PERMISSION = 2;

    public static final String
            RESULT_KEY_PLACE = "place";

    private static final String
            STATE_KEY_FRAGMENT = "droppin_fragment";

    private DropPinFragment mFragment;

    public static Intent
    createIntent(Context context, LonLat lonlat) {
        Intent intent = new Intent(context, DropPinActivity.class);
        intent.putExtra(EXTRA_KEY_LOCATION, lonlat);
        return intent;
    }

    @Override
    protected void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_droppin);


        // unpack fragment
        if (savedInstanceState != null) {
            // On recreation the fragment manager already holds the earlier fragment, so it is
            // fetched from the saved bundle instead of a second copy being added.
            mFragment = (DropPinFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_FRAGMENT);
        }

        //create the fragment
        if (mFragment == null) {
            mFragment = DropPinFragment.newInstance((LonLat) getIntent().getParcelableExtra(EXTRA_KEY_LOCATION));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
    }

    public void
    wrapUp(Place place) {
        Intent intent = new Intent();
        // Callers read the chosen place from the RESULT_KEY_PLACE extra of the result intent.
        intent.putExtra(RESULT_KEY_PLACE, place);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void
    onBackPressed() {
        // Have the fragment handle the back event.
        if (mFragment == null || !mFragment.handleBackButton()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void
    onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //bundle fragment
        getSupportFragmentManager().putFragment(outState, STATE_KEY_FRAGMENT, mFragment);
    }

    @Override
    public void
    onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the dialog; other request codes are ignored.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //we have the permission
                }
                else{
                    PermissionUtils.showPermissionDeniedDialog(this, getString(R.string.dialog_location_permission), Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
                }
        }
    }
}
