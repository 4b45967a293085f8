/*
 * Hosts the city guide for one Region, which arrives as a parcelable intent extra, with a map
 * fragment and a list fragment in the same container. On a first launch both fragments are created
 * and added, the map first and the list second. After recreation the saved bundle supplies both
 * fragment references, so neither is added twice. showMapView hands the filter, region and places
 * to the map, then hides the list in a back-stack transaction, so Back shows the list again.
 * onSaveInstanceState writes both references under the two key constants so that onCreate can find
 * them.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import java.util.List;

public class CityGuideActivity extends ToolbarActivity
{
    public static final String STATE_KEY_LIST_FRAGMENT = "listFragment";
    public static final String STATE_KEY_MAP_FRAGMENT = "mapFragment";
    public static final String EXTRA_KEY_REGION = "region";

    Region mRegion;
    CityGuideListFragment mListFragment;
    CityGuideMapViewFragment mMapFragment;

    /**
     * Builds the intent that onCreate expects; onCreate reads the region back with getParcelable
     * under the same key.
     */
    public static Intent getIntent(Context context, Region region)
    {
        Intent intent = new Intent(context, CityGuideActivity.class);
        intent.putExtra(EXTRA_KEY_REGION, region);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_guide);

        //Get region from intent
        mRegion = getIntent().getExtras().getParcelable(EXTRA_KEY_REGION);

        //Retrieve fragments if needed
        if(savedInstanceState != null)
        {
            // After a configuration change the fragment manager has already restored both
            // fragments, so they are fetched by key rather than created again.
            mListFragment = (CityGuideListFragment)getSupportFragmentManager().getFragment(
                    savedInstanceState, STATE_KEY_LIST_FRAGMENT);
            mMapFragment = (CityGuideMapViewFragment)getSupportFragmentManager().getFragment(
                    savedInstanceState, STATE_KEY_MAP_FRAGMENT);;
        }

        //Instantiate the map fragment if needed
        if(mMapFragment == null)
        {
            // Runs on a first launch, or when the saved bundle held no map fragment.
            mMapFragment = CityGuideMapViewFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mMapFragment)
                    .commit();
        }

        //Instantiate list fragment if needed
        if(mListFragment == null)
        {
            // The list fragment gets the region when it is created.
            mListFragment = CityGuideListFragment.instantiate(mRegion);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mListFragment)
                    .commit();
        }
    }

    @Override protected void onResume()
    {
        super.onResume();
    }

    public void showMapView(CityGuideFilter currentFilter, List<Place> data)
    {
        if(mMapFragment != null)
        {
            // The map receives the filter, this activity's region and the places before the list
            // is hidden.
            mMapFragment.setData(currentFilter, mRegion, data);
            // The four fade animations cover enter, exit and their back-stack pops; the
            // "LIST-TO-MAP" back-stack entry lets Back undo the hide.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out).hide(mListFragment).addToBackStack("LIST-TO-MAP").commit();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // putFragment needs both fragments to be in the manager, and onCreate always puts them
        // there.
        getSupportFragmentManager().putFragment(outState, STATE_KEY_LIST_FRAGMENT, mListFragment);
        getSupportFragmentManager().putFragment(outState, STATE_KEY_MAP_FRAGMENT, mMapFragment);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }
}
