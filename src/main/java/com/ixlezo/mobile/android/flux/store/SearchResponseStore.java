/*
 * Holds the single SearchResponse of a remote search and moves it through loading, loaded and
 * failed as the three search actions arrive on the event bus. Each handler acts only when
 * respondToAction accepts the action, then calls onChange so observers re-read the store.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.SearchActions;
import com.ixlezo.mobile.android.flux.base.RemoteItemStore;
import com.ixlezo.mobile.android.model.SearchResponse;

import org.greenrobot.eventbus.Subscribe;

public class SearchResponseStore extends RemoteItemStore<SearchResponse> {


    @Subscribe
    public void start(SearchActions.RequestSearchResultsStart action) {
        if (respondToAction(action)) {
            // A start that arrives while a retrieval is already loading neither restarts it nor
            // fires another change.
            if (!loading()) {
                onRetrieveStart();
                onChange();
            }
        }
    }

    @Subscribe
    public void complete(SearchActions.RequestSearchResultsComplete action) {
        if (respondToAction(action)) {
            onRetrieveComplete(action.item);
            onChange();
        }
    }

    @Subscribe
    public void failed(SearchActions.RequestSearchResultsFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }
}
