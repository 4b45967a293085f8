/*
 * Adds a search result to the stored search history in the background without checking for an
 * entry with the same id, then publishes the returned record's items as a Loaded action on the
 * main thread.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions.Loaded;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator.SearchHistoryRecord;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.SearchResult;

final class AddItemTask extends AsyncTask<SearchResult, Void, SearchHistoryRecord> {
    final Context appContext;
    final Dispatcher dispatcher;

    AddItemTask(Context appContext, Dispatcher d) {
        this.appContext = appContext;
        this.dispatcher = d;
    }

    protected SearchHistoryRecord doInBackground(SearchResult...search) {
        // Only the first argument is used, so execute must be given at least one result.
        return SearchHistoryActionCreator.addAndCommit(appContext, search[0]);
    }

    protected void onPostExecute(SearchHistoryRecord record) {
        super.onPostExecute(record);
        dispatcher.publish(new Loaded().items(record.items));
    }
}
