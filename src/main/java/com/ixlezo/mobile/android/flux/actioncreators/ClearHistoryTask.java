/*
 * Replaces the stored search history with a newly constructed record in the background and
 * publishes that record's items as a Loaded action, so listeners receive the cleared list on the
 * main thread.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions.Loaded;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator.SearchHistoryRecord;
import com.ixlezo.mobile.android.flux.base.Dispatcher;

final class ClearHistoryTask extends AsyncTask<Void, Void, SearchHistoryRecord> {
    final Context appContext;
    final Dispatcher dispatcher;

    ClearHistoryTask(Context appContext, Dispatcher d) {
        this.appContext = appContext;
        this.dispatcher = d;
    }

    protected SearchHistoryRecord doInBackground(Void...search) {
        // The same record is both stored and returned, so the published items are exactly what was
        // written.
        SearchHistoryRecord r = new SearchHistoryRecord();
        SearchHistoryActionCreator.putRecord(appContext, r);
        return r;
    }

    protected void onPostExecute(SearchHistoryRecord record) {
        super.onPostExecute(record);
        dispatcher.publish(new Loaded().items(record.items));
    }
}
