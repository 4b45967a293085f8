/*
 * Holds the paged list of Foursquare tips for a place, driven only by the start, complete and
 * failed events of that request. Each handler lets respondToAction decide whether the event
 * belongs to this store, then runs the matching base-class step and calls onChange so observers
 * re-read the list and its load state.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.model.foursquare.FoursquareTip;

import org.greenrobot.eventbus.Subscribe;

public class PlaceFoursquareCommentsStore extends PagedListStore<FoursquareTip> {

    public PlaceFoursquareCommentsStore(MoreContentMode mode, int firstPage, int pageLimit) {
        super(mode, firstPage, pageLimit);
    }

    @Subscribe
    public void onRetrieveStart(PlaceActions.RequestPlaceFoursquareCommentsStart event) {
        if (respondToAction(event)) {
            super.onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveComplete(PlaceActions.RequestPlaceFoursquareCommentsComplete event) {
        if (respondToAction(event)) {
            super.onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveFailed(PlaceActions.RequestPlaceFoursquareCommentsFailed event) {
        if (respondToAction(event)) {
            super.onRetrieveFailed();
            onChange();
        }
    }

}
