/*
 * Reads the stored search history record in the background and publishes its items as a Loaded
 * action on the main thread, without changing what is stored.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions.Loaded;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator.SearchHistoryRecord;
import com.ixlezo.mobile.android.flux.base.Dispatcher;

final class FetchHistoryTask extends AsyncTask<Void, Void, SearchHistoryRecord> {
    final Context appContext;
    final Dispatcher dispatcher;

    FetchHistoryTask(Context appContext, Dispatcher d) {
        this.appContext = appContext;
        this.dispatcher = d;
    }

    protected SearchHistoryRecord doInBackground(Void... search) {
        // This runs on a worker thread, so the read stays off the main thread, and its result is
        // handed to onPostExecute.
        return SearchHistoryActionCreator.getRecord(appContext);
    }

    protected void onPostExecute(SearchHistoryRecord record) {
        super.onPostExecute(record);
        dispatcher.publish(new Loaded().items(record.items));
    }
}
