/*
 * Passes each store change to the fragment so it rebinds its places data whenever the subscribed
 * store reports one.
 */
package com.ixlezo.mobile.android.view.cityguide;

import com.ixlezo.mobile.android.flux.base.Store;

class PlaceChangeListener implements Store.OnChangeListener {

    /**
     * The fragment this listener rebinds on each store change.
     */
    final CityGuideFilteredContentFragment fragment;

    PlaceChangeListener(CityGuideFilteredContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChange() {
        fragment.bindPlacesData();
    }
}
