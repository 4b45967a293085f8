/*
 * Shows a vertical list of places under a toolbar and opens a place screen when a row is tapped
 * while online. The list contents come only from setData. To survive recreation,
 * onSaveInstanceState copies the adapter's list into a retained DataFragment that has no view and
 * saves a reference to it. onCreateView then reads the list back from that DataFragment. The
 * adapter is built in the constructor, so setData can be called before the view exists.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.adapter.NewPlaceCardAdapter;
import com.ixlezo.mobile.android.view.ToolbarFragment;

import java.util.List;

public class CityGuideAllPersonalizationFragment extends ToolbarFragment
{
    /**
     * setRetainInstance keeps this instance across configuration changes, so its data list
     * survives as object references without being parceled.
     */
    public static class DataFragment extends Fragment
    {
        public List<Place> data;

        public  DataFragment()
        {
            super();
            setRetainInstance(true);
        }
    }

    DataFragment mDataFragment;
    private static final String STATE_KEY_DATA =
            "city_guide_personalization_fragment_data";
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerview;
    NewPlaceCardAdapter mAdapter;

    public CityGuideAllPersonalizationFragment()
    {
        super();
        mAdapter = new NewPlaceCardAdapter(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.view_toolbar_recyclerview, container, false);
        ButterKnife.bind(this, view);

        mAdapter.setOnItemClickListener(new NewPlaceCardAdapter.OnItemClickListener()
        {
            @Override
            public void onClick(Place place)
            {
                // Taps are ignored while the device is offline.
                if(!NetworkConnectivity.getInstance().isOffline())
                {
                    Intent placeIntent = IntentUtils.getPlaceIntent(getActivity(), place.getId());
                    startActivity(placeIntent);
                }
            }
        });

        mToolbar.setTitle(R.string.friend_places);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerview.setAdapter(mAdapter);
        mRecyclerview.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.card_list_background));

        // On a restore, the retained DataFragment is looked up by key so a second one is not
        // added, and its list goes back into the adapter.
        if(savedInstanceState != null)
        {
            mDataFragment = (DataFragment)getFragmentManager().getFragment(savedInstanceState, STATE_KEY_DATA);
            if(mDataFragment.data != null)
            {
                mAdapter.setData(mDataFragment.data);
            }
        }
        else
        {
            // Added with no container and with its class name as the tag, so it holds state and
            // shows nothing.
            mDataFragment = new DataFragment();
            getFragmentManager().beginTransaction()
                    .add(mDataFragment, DataFragment.class.getName())
                    .commit();
        }

        return view;
    }

    public void setData(List<Place> data)
    {
        mAdapter.setData(data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The adapter's current list is copied only at save time, so DataFragment.data holds the
        // list as it was at the last save.
        mDataFragment.data = mAdapter.getData();
        getFragmentManager().putFragment(outState, STATE_KEY_DATA, mDataFragment);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the bound toolbar and RecyclerView once the view is destroyed.
        ButterKnife.unbind(this);
    }
}
