package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchHistoryStore extends ListStore<SearchResult> {

    /**
     * Null means every item type is accepted; otherwise this holds a private copy that is never
     * empty.
     */
    final List<IxlezoObject.ObjectType> mAcceptedTypes;


    public SearchHistoryStore() {
        mAcceptedTypes = null;
    }

    /**
     * Passing null accepts all types; an empty list is rejected rather than treated as accepting
     * nothing.
     */
    public SearchHistoryStore(List<IxlezoObject.ObjectType> acceptedTypes) {
        // this is set to null if there are no accepted types specified, and the callback code knows that
        // as a flag to not filter the items.
        if (acceptedTypes != null && acceptedTypes.size() == 0) {
            throw new IllegalArgumentException("If you specify accepted types, the list can't be empty.");
        }
        if (acceptedTypes != null) {
            // Create a copy to use now and later, in case the argument is modifiable after this ctor
            mAcceptedTypes = new ArrayList<>(acceptedTypes);
        }
        else {
            mAcceptedTypes = null;
        }

    }


    @Subscribe
    public void historyLoaded(SearchHistoryActions.Loaded action) {
        // Each load replaces the whole list rather than appending to it.
        clear();
        if (mAcceptedTypes != null) {
            final List<SearchResult> filteredItems = CollectionUtils.filter(action.items, new CollectionUtils.Filter<SearchResult>(){

                public boolean filter(SearchResult searchResult) {
                    return mAcceptedTypes.contains(searchResult.getType());
                }

            });
            // The stored list is in the reverse order of action.items.
            Collections.reverse(filteredItems);
            onRetrieveComplete(filteredItems);
            onChange();
        }
        else {
            // Copy first so reversing does not reorder the action's own list.
            ArrayList<SearchResult> items = new ArrayList<>(action.items);
            Collections.reverse(items);
            onRetrieveComplete(items);
            onChange();
        }
    }

}
