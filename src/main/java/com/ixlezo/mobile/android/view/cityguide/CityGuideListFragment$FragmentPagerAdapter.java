/*
 * Serves one page per city guide filter of the enclosing list fragment, building each page from
 * its region and that filter. Because the pager may reuse fragments it already holds,
 * instantiateItem records whichever page it returns under its position, and getItemForIndex reads
 * that record back.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

class CityGuideListFragment$FragmentPagerAdapter extends FragmentPagerAdapter {

    final CityGuideListFragment fragment;

    /**
     * Weak references let a dismissed page be collected, after which its slot yields null.
     */
    private final SparseArray<WeakReference<CityGuideFilteredContentFragment>> mFragments = new SparseArray<>();

    public CityGuideListFragment$FragmentPagerAdapter(CityGuideListFragment fragment, FragmentManager fm) {
        super(fm);

        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.mFilters.size();
    }

    @Override
    public Fragment getItem(int position) {
        CityGuideFilter filter = fragment.mFilters.get(position);
        CityGuideFilteredContentFragment fragment = CityGuideFilteredContentFragment.instantiate(this.fragment.mRegion, filter);
        return fragment;
    }

    /**
     * Works only for an index whose page has been instantiated; otherwise the slot is absent.
     */
    public CityGuideFilteredContentFragment getItemForIndex(int index) {
        CityGuideFilteredContentFragment fragment = mFragments.get(index).get();
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.mFilters.get(position).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return an existing fragment instead of calling getItem.
        CityGuideFilteredContentFragment fragment = (CityGuideFilteredContentFragment) super.instantiateItem(container, position);
        mFragments.put(position, new WeakReference<CityGuideFilteredContentFragment>(fragment));
        return fragment;
    }
}
