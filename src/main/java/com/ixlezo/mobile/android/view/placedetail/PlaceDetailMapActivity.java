/*
 * Full-screen map showing the marker of a single place. Callers build the intent with getIntent,
 * which stores the Place as an extra, and onPostCreate reads it back. When the container grants
 * the map, a delegate restricts the map to that one place and zooms to it, and touching a business
 * on the map closes the screen. The activity also forwards lifecycle calls to the map container,
 * offers a toolbar Navigate action, and gates the find-me button on the fine-location permission.
 * mPlace is read by the delegate and the menu code, so both rely on onPostCreate having set it.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlezo.citymapsengine.BusinessFilter;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.FindMeSegmentedButton;

/**
 * Activity containing map to show marker of a place
 */
public class PlaceDetailMapActivity extends ToolbarActivity {

    /**
     * Links the find-me permission request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 2;

    /**
     * Extra key under which getIntent stores the place and onPostCreate reads it.
     */
    public static final String ARG_PLACE = "arg_place";

    private MapViewContainer mMapViewContainer;

    Place mPlace;
    /**
     * Created in onCreateOptionsMenu; onOptionsItemSelected compares against its id.
     */
    private MenuItem mMenuItemNavigate;

    public static Intent getIntent(Context context, Place place) {
        final Intent intent = new Intent(context, PlaceDetailMapActivity.class);
        intent.putExtra(ARG_PLACE, place);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_place_detail_map);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Views are looked up here, after setContentView ran in onCreate.
        mMapViewContainer = (MapViewContainer) findViewById(R.id.mapcontainer);
        mPlace = getIntent().getParcelableExtra(ARG_PLACE);

        mMapViewContainer.addDelegate(new SimpleMapViewOwnerDelegate() {
            @Override
            public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
                super.onMapViewOwnershipGranted(mapView);

                BusinessFilter filter = new BusinessFilter();
                // The filter contains only this place, at index 0, so no other businesses are
                // drawn.
                filter.addBusiness(mPlace.convertToBusinessData(), 0);
                mapView.applyBusinessFilter(filter);

                MapUtils.zoomToPlace(mapView, mPlace.getLocation());
            }

            @Override
            public void onTouchEvent(BusinessTouchEvent touchEvent) {
                super.onTouchEvent(touchEvent);
                // A touch on any business closes the screen.
                onBackPressed();
            }
        });

        mMapViewContainer.setOnFindMeClickListener(new FindMeSegmentedButton.OnFindMeClickListener() {
            @Override
            public boolean onClick() {
                // Returns true while fine location is not granted and false once it is; the
                // request code routes any resulting request back to onRequestPermissionsResult.
                if (!PermissionUtils.checkPermission(PlaceDetailMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION_PERMISSION)) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map container gets the same resume, pause and destroy calls as the activity.
        mMapViewContainer.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapViewContainer.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapViewContainer.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar title is set from the place here, at menu creation time.
        getToolbar().setTitle(mPlace.getName());

        // The only item is added in code and always shown as an icon in the toolbar.
        mMenuItemNavigate = menu.add(R.string.navigate);
        mMenuItemNavigate.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenuItemNavigate.setIcon(R.drawable.icon_direction_white);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Items other than Navigate fall through to the superclass.
        if (item.getItemId() == mMenuItemNavigate.getItemId()) {
            MapUtils.navigateToPlace(this, mPlace);
            ret = true;
        }
        else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // An empty result array, as from an interrupted request, is treated the same as a
                // denial and shows the permission-denied dialog.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.showPermissionDeniedDialog(this,
                            getString(R.string.dialog_location_permission),
                            Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
                }
                break;
        }
    }
}
