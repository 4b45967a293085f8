/*
 * Lets the user place a named, categorized pin at the map point under a fixed pin image and submit
 * it as a place. The map container hands the map view to this fragment through the owner delegate,
 * which zooms in on the start location and hides two layers until ownership is revoked.
 * DropPinView reports name and category changes through the listener, which also switches the
 * toolbar between search and save modes. Saving first looks up the address at the pin and then,
 * whether or not that lookup succeeds, sends a place request whose result goes to the hosting
 * DropPinActivity. Location, name and category survive recreation through the saved-state bundle.
 */
package com.ixlezo.mobile.android.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.citymapsengine.MapView;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.Address;
import com.ixlezo.mobile.android.model.Category;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.request.AddressRequest;
import com.ixlezo.mobile.android.model.request.PlaceRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.contentcreation.DropPinView;
import com.ixlezo.mobile.android.view.contentcreation.PinImageView;
import com.ixlezo.mobile.android.widget.FindMeSegmentedButton;

/**
 * Allow users to drop pins.
 */
public class DropPinFragment
        extends ToolbarFragment {

    // Keys for saved state
    private static final String STATE_KEY_MAP_CENTER = "map_center";

    // Keys for arguments.
    private static final String ARG_KEY_LOCATION = "lonlat";

    // Keys for saved state.
    private static final String STATE_KEY_NAME = "name";
    private static final String STATE_KEY_CATEGORY = "category";

    // Minimum zoom when the map is first shown.
    private static final float MIN_STARTING_ZOOM = 15.0f;

    // UI references
    @Bind(R.id.mapcontainer) MapViewContainer mMapViewContainer;
    @Bind(R.id.dropped_pin) PinImageView mDroppedPin;
    @Bind(R.id.dropped_pin_name) TextView mDroppedPinTextView;
    @Bind(R.id.drop_pin_view) DropPinView mDropPinView;

    // Pin state
    LonLat mDropLocation = null;
    private String mName = null;
    Category mCategory = null;
    private MenuItem mSaveItem;
    private MenuItem mSearchItem;

    // Managed by MapViewContainer.
    private final MapViewOwnerDelegate mMapViewOwner = new SimpleMapViewOwnerDelegate() {
        // Zooms only when the current zoom is below 15, so a closer zoom is kept. For example, at
        // zoom 12 the map animates over 500 ms to zoom 15 centered on mDropLocation.
        @Override
        public void onMapViewOwnershipGranted(final IxlezoMapView mapView) {
            // Set the minimum starting zoom
            if (mDropLocation != null && mapView.getZoom() < MIN_STARTING_ZOOM) {
                mapView.setMapPosition(new MapPosition(mDropLocation, MIN_STARTING_ZOOM, 0.0, 0.0), 500L);
            }

            // Hide the business and region layers while dropping a pin.
            mapView.getBusinessLayer().setVisible(false);
            mapView.getRegionLayer().setVisible(false);
        }

        // Keeps the center the user panned to so that a later grant or a state save starts from
        // it. It also undoes the layer hiding so other owners see the layers again.
        @Override
        public void onMapViewOwnershipRevoking(final IxlezoMapView mapView) {
            // Save the temp location
            mDropLocation = mapView.getCenter();

            // Restore the layers
            mapView.getBusinessLayer().setVisible(true);
            mapView.getRegionLayer().setVisible(true);
        }

        // Any map interaction hides the soft keyboard, which may still be open from editing the
        // name.
        @Override
        public void onMapEvent(final MapEvent event) {
            super.onMapEvent(event);
            CommonUtils.hideSoftKeyboard(getActivity());
        }
    };

    // Category search
    private SearchView.OnQueryTextListener mQueryListener = new SearchView.OnQueryTextListener() {
        // Returning false leaves submit handling to the SearchView itself, because the query is
        // applied as it is typed.
        @Override
        public boolean onQueryTextSubmit(final String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Each keystroke filters the category list in DropPinView, and returning true marks
            // the change as handled.
            mDropPinView.setCategorySearchQuery(newText);
            return true;
        }
    };

    // Submission.
    ProgressDialog mPostProgressDialog = null;

    // Listener
    private DropPinView.Listener mListener = new DropPinView.Listener() {
        @Override
        public void onNameChanged(final String name) {
            setName(name);
        }

        // Picking a category shows the search action in place of save.
        @Override
        public void onCategorySelectionStart() {
            bindToolbar(true);
        }

        @Override
        public void onCategoryChanged(final Category category) {
            CommonUtils.hideSoftKeyboard(getActivity());
            // A null category leaves the earlier choice and pin icon in place, but the toolbar
            // still returns to save mode.
            if (category != null) {
                mCategory = category;
                mDroppedPin.setCategoryIconUrl(category.getCategoryIconUrl(getActivity()));
            }

            bindToolbar(false);
        }
    };

    /**
     * Creates a fragment starting at the given location.
     */
    public static DropPinFragment newInstance(final LonLat location) {
        // The location is stored under ARG_KEY_LOCATION, and onViewCreated reads it only when
        // there is no saved state.
        final DropPinFragment fragment = new DropPinFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_KEY_LOCATION, location);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the map point under the tip of the pin image. It uses the image's horizontal middle
     * and its bottom edge. For example, with X = 100 and width 40, the point (120, bottom) is
     * unprojected. When no map view exists, it falls back to the center stored in the current
     * MapState.
     */
    private LonLat getDroppedPinLocation() {
        final MapView mapView = mMapViewContainer.getMapView();
        LonLat location;
        if (mapView != null) {
            final float x = mDroppedPin.getX() + mDroppedPin.getWidth() / 2;
            final float y = mDroppedPin.getBottom();
            location = mapView.unproject(new PointF(x, y));
        } else {
            location = MapState.getCurrentState().getMapPosition().center;
        }

        return location;
    }

    /**
     * Name and category are copied into locals so that edits made while the requests are in flight
     * don't change what gets posted.
     */
    private void postDroppedPin() {
        final String name = this.mName;
        final Category category = this.mCategory;
        final LonLat droppedPinLocation = getDroppedPinLocation();

        // No name?
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(getContext(), R.string.error_drop_pin_name, Toast.LENGTH_LONG).show();
        } else {
            // Both the success and the error callbacks go on to post the place, passing a null
            // address on failure. The progress dialog therefore stays up until the place request
            // finishes.
            showProgressDialog();
            final LonLat lonlat = getDroppedPinLocation();
            final AddressRequest request = AddressRequest.getAddress(getContext(),
                    lonlat,
                    new Response.Listener<Address>() {
                        @Override
                        public void onResponse(final Address response) {
                            postDroppedPin(response, name, category, droppedPinLocation);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            postDroppedPin(null, name, category, droppedPinLocation);
                        }
                    });
            VolleyManager.getInstance(getContext()).getRequestQueue().add(request);
        }
    }

    /**
     * A null context means the fragment is no longer attached. In that case only the dialog is
     * hidden and nothing is posted. With no category chosen, the fixed id 9999 is sent.
     */
    final void postDroppedPin(final Address address, final String name, final Category category, final LonLat loc) {
        if (getContext() == null) {
            hideProgressDialog();
            return;
        }
        // Create the place request.
        final int categoryId = category == null ? 9999 : category.mCategoryId;
        final PlaceRequest request = PlaceRequest.newPutRequest(getContext(),
                name,
                categoryId,
                loc,
                address,
                new Response.Listener<Place>() {
                    @Override
                    public void onResponse(final Place response) {
                        hideProgressDialog();
                        // The cast assumes the host is DropPinActivity. wrapUp runs only while the
                        // fragment is resumed and not being removed or detached.
                        final DropPinActivity activity = (DropPinActivity) DropPinFragment.this.getActivity();
                        if (isFragmentAlive() && activity != null) {
                            activity.wrapUp(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        hideProgressDialog();
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.error_message_generic, Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Enqueue the request
        VolleyManager.getInstance(getContext()).getRequestQueue().add(request);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's save and search actions would never be added to the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_droppin, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the title, category cache and state restore below touch them.
        ButterKnife.bind(this, view);

        getActivity().setTitle(R.string.toolbar_drop_pin_title);
        getToolbar().setTitle(R.string.toolbar_drop_pin_title);
        getToolbar().setSubtitle(R.string.toolbar_drop_pin_subtitle);

        // Populate category cache
        mDropPinView.populateCategoryCache();

        // Restore state
        if (savedInstanceState != null) {
            mDropLocation = savedInstanceState.getParcelable(STATE_KEY_MAP_CENTER);
            // setName is used instead of assigning the field, so the label is refreshed and the
            // name is trimmed.
            setName(savedInstanceState.getString(STATE_KEY_NAME));
            mCategory = savedInstanceState.getParcelable(STATE_KEY_CATEGORY);
        } else {
            mDropLocation = getArguments().getParcelable(ARG_KEY_LOCATION);
        }

        // The map container manages the lifecycle of MapView and its events.
        mMapViewContainer.addDelegate(mMapViewOwner);
        // The listener returns the inverse of PermissionUtils.checkPermission for fine location.
        // That call also receives DropPinActivity's request code for the permission result.
        mMapViewContainer.setOnFindMeClickListener(new FindMeSegmentedButton.OnFindMeClickListener() {
            @Override
            public boolean onClick() {
                return !PermissionUtils.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, DropPinActivity.REQUEST_CODE_LOCATION_PERMISSION);
            }
        });

        // Bind the drop pinView.
        mDropPinView.setListener(mListener);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.drop_pin, menu);
        mSaveItem = menu.findItem(R.id.action_save);
        mSearchItem = menu.findItem(R.id.action_search);
        ((SearchView) mSearchItem.getActionView()).setOnQueryTextListener(mQueryListener);
        // The menu starts in save mode. bindToolbar needs both items, so it must not run before
        // this point.
        bindToolbar(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save: {
                postDroppedPin();
                break;
            }

            default:
                break;
        }
        // The superclass still sees every item, including save.
        return super.onOptionsItemSelected(item);
    }

    void showProgressDialog() {
        // The null check stops repeated save taps from stacking dialogs.
        if (mPostProgressDialog == null) {
            mPostProgressDialog = new ProgressDialog(getContext());
            mPostProgressDialog.setIndeterminate(true);
            mPostProgressDialog.setTitle(R.string.content_creation_progress_title);
            mPostProgressDialog.setMessage(getString(R.string.content_creation_progress_subtitle));
            mPostProgressDialog.show();
            mPostProgressDialog.setCancelable(false);
        }
    }

    void hideProgressDialog() {
        if (mPostProgressDialog != null) {
            mPostProgressDialog.dismiss();
            mPostProgressDialog = null;
        }
    }

    /**
     * Exactly one of save and search is visible at a time.
     */
    final void bindToolbar(final boolean searchMode) {
        if (searchMode) {
            mSaveItem.setVisible(false);
            mSearchItem.setVisible(true);
        } else {
            mSaveItem.setVisible(true);
            mSearchItem.setVisible(false);
        }
    }

    final void setName(final String name) {
        // The name is trimmed, so "  Cafe " becomes "Cafe". An empty or null result is stored but
        // leaves the label's previous text unchanged. A blank name is what postDroppedPin rejects.
        mName = name == null ? null : name.trim();
        if (mName != null && mName.length() > 0) {
            mDroppedPinTextView.setText(mName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map container needs these lifecycle calls passed through in step with the fragment.
        mMapViewContainer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapViewContainer.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save out the map state
        final MapView mapView = mMapViewContainer.getMapView();
        // Without a map view, the last known location is saved instead, whether it came from a
        // revoke or from the arguments.
        if (mapView != null) {
            mDropLocation = mapView.getCenter();
        }
        savedInstanceState.putParcelable(STATE_KEY_MAP_CENTER, mDropLocation);
        // The name is saved from mName, not from the label text.
        savedInstanceState.putString(STATE_KEY_NAME, mName);
        savedInstanceState.putParcelable(STATE_KEY_CATEGORY, mCategory);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it isn't left open after the fragment is gone.
        hideProgressDialog();
        mMapViewContainer.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewContainer.onLowMemory();
    }

    /**
     * Returns true when the back press was consumed by the category picker. From child categories
     * it goes back to the parents, and from the parents it closes the picker. Otherwise it returns
     * false, so the caller handles back as usual.
     */
    public boolean handleBackButton() {
        boolean result = false;
        if (mDropPinView != null && mDropPinView.isShowingAnyCategories()) {
            if (mDropPinView.isShowingParentCategories()) {
                mDropPinView.clear();
            } else {
                mDropPinView.showParentCategories();
            }
            result = true;
        }
        return result;
    }

    final boolean isFragmentAlive() {
        // True only while the fragment is attached, not being removed, and resumed.
        return !isDetached() && !isRemoving() && isResumed();
    }
}
