/*
 * Shows a chosen set of places on a shared map view, with a toolbar that names the category and
 * the region. setData copies the places into mPlaces and calls setupMap, which filters the map's
 * business layer to those places and zooms to their locations. setupMap also runs on resume and
 * whenever the map container grants this fragment ownership of the map view, and revoking
 * ownership calls resetMap to drop the filter. Views are bound in onViewCreated, so setData needs
 * the fragment's view to exist first.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.map.MapViewContainer;
import com.ixlezo.mobile.android.map.SimpleMapViewOwnerDelegate;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.MapUtils;
import com.ixlezo.mobile.android.view.businessquickview.BusinessQuickviewSystem;

import java.util.ArrayList;
import java.util.List;

public class CityGuideMapViewFragment extends Fragment {

    /**
     * Built per view in onViewCreated from the activity and the fragment manager, then added to
     * the map container as a delegate ahead of mMapViewDelegate.
     */
    BusinessQuickviewSystem mQuickviewSystem;

    @Bind(R.id.mapcontainer) MapViewContainer mMapContainer;
    @Bind(R.id.toolbar) Toolbar mToolbar;

    /**
     * Places currently shown, and the only input setupMap reads. setData replaces its contents in
     * place, so the field itself never changes.
     */
    private List<Place> mPlaces = new ArrayList<>();

    public static CityGuideMapViewFragment newInstance()
    {
        return new CityGuideMapViewFragment();
    }

    /**
     * Copies the caller's places into mPlaces, so later changes to the caller's list do not alter
     * the map. The subtitle uses the region name when present and falls back to the explore text
     * when the name is null.
     */
    public void setData(CityGuideFilter filter, Region region, List<Place> places)
    {
        mPlaces.clear();
        mPlaces.addAll(places);
        setupMap(mMapContainer.getMapView());
        mToolbar.setTitle(getString(R.string.format_category_places, filter.name));
        if(region.name != null)
            mToolbar.setSubtitle(getString(R.string.search_near_city, region.name));
        else
            mToolbar.setSubtitle(getString(R.string.action_explore));
    }

    public CityGuideMapViewFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_city_guide_map_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before the toolbar and the map container are used below.
        ButterKnife.bind(this, view);
        mToolbar.setNavigationIcon(R.drawable.icon_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mQuickviewSystem = new BusinessQuickviewSystem(getActivity(), getFragmentManager());
        // Both delegates are registered on the container; mMapViewDelegate is the one that applies
        // and clears this fragment's filter.
        mMapContainer.addDelegate(mQuickviewSystem);
        mMapContainer.addDelegate(mMapViewDelegate);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Forwards the pause to the map container so its map view follows the fragment's
        // lifecycle.
        mMapContainer.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mMapContainer.onResume();
        // Re-applies the filter and zoom from the current mPlaces; setupMap itself returns early
        // unless isResumed() reports true.
        setupMap(mMapContainer.getMapView());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mMapContainer.onDestroy();
        // Unregisters the delegate so the container stops calling back into this fragment after
        // destruction.
        mMapContainer.removeDelegate(mMapViewDelegate);
    }

    /**
     * Returns without changes when the map view is null or the fragment is not resumed. The filter
     * is applied even for an empty list, which replaces any earlier filter. Zooming happens only
     * when at least one place exists, using each place's location.
     */
    final void setupMap(final IxlezoMapView mapView)
    {
        if(mapView == null)
            return;

        if(!isResumed())
            return;

        mapView.getBusinessLayer().applyBusinessFilter(MapUtils.buildBusinessFilter(mPlaces));
        if(mPlaces.size() > 0)
        {
            MapUtils.zoomToLocations(mapView,
                    CollectionUtils.transform(mPlaces, new CollectionUtils.Transformer<Place, LonLat>() {
                        @Override
                        public LonLat transform(Place place) {
                            return place.getLocation();
                        }
                    }),
                    0.4F,
                    true,
                    null);
        }
    }

    /**
     * Removes the business filter so a map view handed to another owner no longer shows only these
     * places.
     */
    final void resetMap(IxlezoMapView mapView)
    {
        mapView.getBusinessLayer().removeBusinessFilter();
    }

    /**
     * Receives map ownership changes from the container: a grant applies this fragment's filter
     * and zoom, and a revoke removes the filter. Each handler calls super first.
     */
    private SimpleMapViewOwnerDelegate mMapViewDelegate = new SimpleMapViewOwnerDelegate(){
        @Override
        public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
            super.onMapViewOwnershipGranted(mapView);
            setupMap(mapView);
        }

        @Override
        public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
            super.onMapViewOwnershipRevoking(mapView);
            resetMap(mapView);
        }
    };
}
