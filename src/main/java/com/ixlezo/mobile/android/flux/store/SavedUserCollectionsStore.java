/*
 * Holds the paged list of collections a user has saved, updated by the start, complete and failed
 * events of that request. The user id goes straight to the base constructor; each handler checks
 * respondToAction, updates the inherited load state through the base-class method and then calls
 * onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.model.UserCollection;

import org.greenrobot.eventbus.Subscribe;

public class SavedUserCollectionsStore extends PagedListStore<UserCollection> {
    public SavedUserCollectionsStore(String userId, MoreContentMode mode, int firstPage, int pageLimit) {
        super(userId, mode, firstPage, pageLimit);
    }

    @Subscribe
    public void onStart(UserCollectionActions.SavedUserCollectionsStart event) {
        if (respondToAction(event)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(UserCollectionActions.SavedUserCollectionsComplete event) {
        if (respondToAction(event)) {
            onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(UserCollectionActions.SavedUserCollectionsFailed event) {
        if (respondToAction(event)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
