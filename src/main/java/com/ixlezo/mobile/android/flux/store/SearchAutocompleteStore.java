/*
 * Holds autocomplete search results, showing only the newest request among those that complete, so
 * a slower reply to an older query cannot overwrite results already shown.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.SearchActions;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.model.SearchResult;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public class SearchAutocompleteStore extends ListStore<SearchResult> {

    /**
     * Query text to the time its request started; a repeated query overwrites its earlier time.
     */
    private final HashMap<String, Long> mRequestMap = new HashMap<>();
    private long mLastRetrieveTime = 0;

    @Subscribe
    public void autocompleteStart(SearchActions.AutocompleteStart event) {
        mRequestMap.put(event.query, System.currentTimeMillis());

        if (!loading()) {
            onRetrieveStart();
            onChange();
        }
    }

    /**
     * E.g. "ca" starts at 100 and "cat" at 150; if "cat" completes first, mLastRetrieveTime
     * becomes 150, and the later "ca" reply fails 100 > 150 and is dropped. A reply for a query
     * not in the map is ignored.
     */
    @Subscribe
    public void autocompleteComplete(SearchActions.AutocompleteComplete event) {
        Long requestTime = mRequestMap.get(event.query);
        mRequestMap.remove(event.query);
        if (requestTime != null && requestTime > mLastRetrieveTime) {
            mLastRetrieveTime = requestTime;
            clear();
            onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void autocompleteFailed(SearchActions.AutocompleteFailed event) {
        mRequestMap.remove(event.query);
    }

}
