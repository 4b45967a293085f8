/*
 * Holds the paged list of third-party photos for a place, updated only by that request's start,
 * complete and failed events. Each handler checks respondToAction, forwards to the matching
 * base-class step with received items passed unfiltered, and then calls onChange so observers
 * re-read the list and its load state.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;

import org.greenrobot.eventbus.Subscribe;

public class PlaceThirdPartyPhotosStore extends PagedListStore<ThirdPartyPhoto> {

    public PlaceThirdPartyPhotosStore(MoreContentMode mode, int firstPage, int pageLimit) {
        super(mode, firstPage, pageLimit);
    }

    @Subscribe
    public void onRetrieveStart(PlaceActions.RequestPlaceThirdPartyPhotosStart event) {
        if (respondToAction(event)) {
            super.onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveComplete(PlaceActions.RequestPlaceThirdPartyPhotosComplete event) {
        if (respondToAction(event)) {
            super.onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveFailed(PlaceActions.RequestPlaceThirdPartyPhotosFailed event) {
        if (respondToAction(event)) {
            super.onRetrieveFailed();
            onChange();
        }
    }

}
