/*
 * Adds a search result to the stored search history in the background, but only when no stored
 * item has the same id. It then publishes the updated items as a Loaded action on the main thread.
 * A duplicate makes doInBackground return null, which onPostExecute takes as the signal to publish
 * nothing.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions.Loaded;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator.SearchHistoryRecord;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.SearchResult;

final class AddItemIfNotFoundTask extends AsyncTask<SearchResult, Void, SearchHistoryRecord> {
    final Context appContext;
    final Dispatcher dispatcher;

    AddItemIfNotFoundTask(Context appContext, Dispatcher d) {
        this.appContext = appContext;
        this.dispatcher = d;
    }

    protected SearchHistoryRecord doInBackground(SearchResult...search) {
        SearchResult newItem = search[0];
        SearchHistoryRecord r = SearchHistoryActionCreator.getRecord(appContext);
        for (SearchResult item : r.items) {
            // Ids are compared with equals, so an id that is equal by value, not just the same
            // object, counts as already present.
            if (item.getId().equals(newItem.getId())) {
                return null;
            }
        }
        return SearchHistoryActionCreator.addAndCommit(appContext, newItem);
    }

    protected void onPostExecute(SearchHistoryRecord record) {
        super.onPostExecute(record);
        if (record != null) {
            dispatcher.publish(new Loaded().items(record.items));
        }
    }
}
