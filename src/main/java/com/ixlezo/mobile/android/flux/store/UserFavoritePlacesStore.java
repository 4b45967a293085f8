/*
 * Keeps a paged list of favorite Place items for one id and moves it through start, complete and
 * failed states as the matching PlaceActions arrive on the event bus. Each handler acts only when
 * respondToAction accepts the action, then calls onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.model.Place;

import org.greenrobot.eventbus.Subscribe;

public class UserFavoritePlacesStore extends PagedListStore<Place> {


    public UserFavoritePlacesStore(String id, MoreContentMode moreContentMode, int startingOffset, int startingLimit) {
        super(id, moreContentMode, startingOffset, startingLimit);
    }



    @Subscribe
    public void onStart(PlaceActions.UserFavoritePlacesStart action) {
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(PlaceActions.UserFavoritePlacesComplete action) {
        // action.items is handed over as is, and observers hear of it only after
        // onRetrieveComplete returns.
        if (respondToAction(action)) {
            onRetrieveComplete(action.items);
            onChange();
        }
    }


    @Subscribe
    public void onFailed(PlaceActions.UserFavoritePlacesFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
