/*
 * Keeps a paged list of UserCollection items for one id and moves it through start, complete and
 * failed states as the matching UserCollectionActions arrive on the event bus. Each handler acts
 * only when respondToAction accepts the action, then calls onChange so observers re-read the
 * store.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.model.UserCollection;

import org.greenrobot.eventbus.Subscribe;

public class UserCollectionsForUserStore extends PagedListStore<UserCollection> {


    /**
     * The id, mode, starting offset and limit pass unchanged to PagedListStore.
     */
    public UserCollectionsForUserStore(String id, MoreContentMode moreContentMode, int startingOffset, int startingLimit) {
        super(id, moreContentMode, startingOffset, startingLimit);
    }



    @Subscribe
    public void onStart(UserCollectionActions.UserCollectionsForUserStart action) {
        // Unlike the search store, a start here is applied even while a retrieval is already
        // running.
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(UserCollectionActions.UserCollectionsForUserComplete action) {
        if (respondToAction(action)) {
            onRetrieveComplete(action.items);
            onChange();
        }
    }


    @Subscribe
    public void onFailed(UserCollectionActions.UserCollectionsForUserFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
