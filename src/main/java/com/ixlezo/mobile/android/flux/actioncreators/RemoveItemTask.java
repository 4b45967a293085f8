/*
 * Removes a search result from the stored search history in the background, then publishes the
 * items of the record that the removal returns as a Loaded action on the main thread.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions.Loaded;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator.SearchHistoryRecord;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.SearchResult;

final class RemoveItemTask extends AsyncTask<SearchResult, Void, SearchHistoryRecord> {
    final Context appContext;
    final Dispatcher dispatcher;

    RemoveItemTask(Context appContext, Dispatcher d) {
        this.appContext = appContext;
        this.dispatcher = d;
    }

    protected SearchHistoryRecord doInBackground(SearchResult... search) {
        // Only the first argument is used, and the record returned by removeAndCommit is the one
        // whose items get published.
        return SearchHistoryActionCreator.removeAndCommit(appContext, search[0]);
    }

    protected void onPostExecute(SearchHistoryRecord record) {
        super.onPostExecute(record);
        dispatcher.publish(new Loaded().items(record.items));
    }
}
