/*
 * Holds the places returned for a region, replacing them on each completed request.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.model.Place;

import org.greenrobot.eventbus.Subscribe;

public class RegionalPlacesStore extends ListStore<Place> {

    @Subscribe
    public void onStart(PlaceActions.RequestRegionPlacesStart event) {
        if (respondToAction(event)) {
            onRetrieveStart();
            onChange();
        }
    }

    /**
     * clear() runs before the new items are handed over, so the list shows only the latest
     * region's places instead of adding them to earlier ones.
     */
    @Subscribe
    public void onComplete(PlaceActions.RequestRegionPlacesComplete event) {
        if (respondToAction(event)) {
            clear();
            onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(PlaceActions.RequestRegionPlacesFailed event) {
        if (respondToAction(event)) {
            onRetrieveFailed();
            onChange();
        }
    }

}
