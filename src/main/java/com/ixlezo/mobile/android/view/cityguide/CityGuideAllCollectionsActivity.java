/*
 * Shows every collection in one category around a region. onCreate reads the Region and
 * CityGuideFilter extras and reuses the saved collections fragment or adds a new one. It builds
 * the title from the filter name and the subtitle from the region name, then passes both values to
 * the fragment. setData runs on every onCreate, restores included, because the fragment keeps the
 * region and filter only in plain fields that are not saved.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;

public class CityGuideAllCollectionsActivity extends ToolbarActivity
{
    private static final String EXTRA_REGION = "region";
    private static final String EXTRA_FILTER = "filter";

    private static final String STATE_VIEW_ALL_FRAGMENT = "fragment";
    private CityGuideAllCollectionsFragment mFragment;

    /**
     * Both extras are needed, because onCreate reads filter.name and region.name without null
     * checks.
     */
    public static Intent getIntent(Context context, Region region, CityGuideFilter filter)
    {
        Intent intent = new Intent(context, CityGuideAllCollectionsActivity.class);
        intent.putExtra(EXTRA_REGION, region);
        intent.putExtra(EXTRA_FILTER, filter);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_guide_all_collections);

        Region region = getIntent().getExtras().getParcelable(EXTRA_REGION);
        CityGuideFilter filter = getIntent().getExtras().getParcelable(EXTRA_FILTER);

        if(savedInstanceState != null)
        {
            mFragment = (CityGuideAllCollectionsFragment)getSupportFragmentManager().getFragment(
                    savedInstanceState, STATE_VIEW_ALL_FRAGMENT);
        }

        if(mFragment == null)
        {
            // Fragment.instantiate gets no arguments bundle here, so the region and filter reach
            // the fragment only through setData below.
            mFragment = (CityGuideAllCollectionsFragment)
                    Fragment.instantiate(this, CityGuideAllCollectionsFragment.class.getName());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mFragment)
                    .commit();
        }

        String title = getString(R.string.format_all_category_maps, filter.name);
        setTitle(title);
        getToolbar().setTitle(title);
        // The subtitle is set only when the region has a non-empty name.
        if(!StringUtils.isEmpty(region.name))
        {
            getToolbar().setSubtitle(getString(R.string.search_near_city, region.name));
        }

        // commit() is asynchronous, so a newly added fragment receives its region and filter here
        // before its view is created.
        mFragment.setData(region, filter);
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, STATE_VIEW_ALL_FRAGMENT, mFragment);
    }
}
