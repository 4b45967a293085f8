/*
 * Paged list of featured search-result collections, built with MoreContentMode.Zero and the
 * caller's offset and count. Start, complete and failed search actions each pass through
 * respondToAction before the retrieval state is updated and onChange is called.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.SearchActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.model.SearchResultCollection;

import org.greenrobot.eventbus.Subscribe;

public class FeaturedCollectionsStore extends PagedListStore<SearchResultCollection> {

    public FeaturedCollectionsStore(int offset, int count) {
        super(MoreContentMode.Zero, offset, count);
    }

    @Subscribe
    public void onStart(SearchActions.RequestFeaturedCollectionsStart action) {
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(SearchActions.RequestFeaturedCollectionsComplete action) {
        if (respondToAction(action)) {
            // There is no clear() here, unlike the non-paged list stores; items go straight to the
            // paged onRetrieveComplete.
            onRetrieveComplete(action.items);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(SearchActions.RequestFeaturedCollectionsFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
