package com.ixlezo.mobile.android.flux.actioncreators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixlezo.mobile.android.flux.action.SearchHistoryActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SearchHistoryActionCreator {

    public static final int MAX_SIZE = 5;
    public static final String PREF_KEY_SEARCH_HISTORY = "new_search_history";
    public static final String PREF_KEY_SEARCH_HISTORY_DATA = "data";

    /**
     * Static synchronized methods share the class lock, so a read in one background task never
     * interleaves with another task's write.
     */
    static synchronized SearchHistoryRecord getRecord(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_SEARCH_HISTORY, Context.MODE_PRIVATE);
        String data = prefs != null ? prefs.getString(PREF_KEY_SEARCH_HISTORY_DATA, null) : null;
        SearchHistoryRecord record = null;
        // A missing key means no history was saved yet, so this returns an empty record rather
        // than null.
        if (data == null) {
            record = new SearchHistoryRecord();
        } else {
            Gson gson = SearchResultsRequest.createSearchResultGson();
            // Stored data that fails to parse, or parses to null, is logged and replaced by an
            // empty record, so callers never receive null.
            try {
                record = gson.fromJson(data, SearchHistoryRecord.class);
            } catch (Throwable t) {
                LogEx.i("", t);
                record = null;
            }
            if (record == null) {
                record = new SearchHistoryRecord();
            }
        }
        return record;
    }

    @SuppressLint("CommitPrefEdits")
    static synchronized void putRecord(Context context, SearchHistoryRecord record) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_SEARCH_HISTORY, Context.MODE_PRIVATE);
        // Serialization or write failures are only logged. The caller still returns and publishes
        // its in-memory record, which may then differ from what is stored.
        try {
            String json = SearchResultsRequest.createSearchResultGson().toJson(record);
            prefs.edit().putString(PREF_KEY_SEARCH_HISTORY_DATA, json).commit();
        } catch (Throwable t) {
            LogEx.i("", t);
        }
    }

    /**
     * Adds a search result to the search history and commits the change.
     * @param context The context used to access shared preferences
     * @param searchResult The search result to add
     * @return The updated search history.
     */
    static synchronized SearchHistoryRecord addAndCommit(Context context, SearchResult searchResult) {
        SearchHistoryRecord record = getRecord(context);
        // Remove the existing item before adding the new one.
        for (SearchResult item : record.items) {
            if (item.getId().equals(searchResult.getId())) {
                record.items.remove(item);
                break;
            }
        }
        // Re-adding an existing id moves it to the end without growing the list.
        record.items.add(searchResult);
        // Trims from index 0, dropping the oldest. With 5 items, adding a sixth distinct id leaves
        // the newest 5.
        while (record.items.size() > MAX_SIZE) {
            record.items.remove(0);
        }
        putRecord(context, record);
        return record;
    }

    /**
     * Removes a search result from the search history and commits the change.
     * @param context The context used to access shared preferences
     * @param searchResult The search result to remove
     * @return The updated search history.
     */
    static synchronized SearchHistoryRecord removeAndCommit(Context context, SearchResult searchResult) {
        SearchHistoryRecord record = getRecord(context);
        // Storage is written only when an item was actually removed. The record is returned and
        // published either way.
        boolean commit = false;
        // As in addAndCommit, the break avoids continuing iteration after a removal.
        for (SearchResult item : record.items) {
            if (item.getId().equals(searchResult.getId())) {
                commit = true;
                record.items.remove(item);
                break;
            }
        }
        if (commit) {
            putRecord(context, record);
        }
        return record;
    }

    /**
     * Fetches the search history and returns it via the App dispatcher.
     * @param context The context used to access shared preferences
     */
    public static void fetchHistory(Context context) {
        // The application context is kept so the background task does not hold on to the caller's
        // context.
        final Context applicationContext = context.getApplicationContext();
        final Dispatcher dispatcher = Dispatcher.getInstance();
        new AsyncTask<Void, Void, SearchHistoryRecord>() {
            @Override protected SearchHistoryRecord doInBackground(Void... voids) {
                return getRecord(applicationContext);
            }
            // onPostExecute runs on the main thread, so listeners receive Loaded there.
            @Override protected void onPostExecute(SearchHistoryRecord searchHistoryRecord) {
                super.onPostExecute(searchHistoryRecord);
                dispatcher.publish(new SearchHistoryActions.Loaded().items(searchHistoryRecord.items));
            }
        }.execute();
    }

    /**
     * Adds an item to the search history and commits the change via the App dispatcher.
     * @param context The context used to access shared preferences
     * @param searchResult The search result to add
     */
    public static void addItem(Context context, SearchResult searchResult) {
        final Context applicationContext = context.getApplicationContext();
        final Dispatcher dispatcher = Dispatcher.getInstance();
        new AsyncTask<SearchResult, Void, SearchHistoryRecord>() {
            @Override protected SearchHistoryRecord doInBackground(SearchResult... params) {
                return addAndCommit(applicationContext, params[0]);
            }
            @Override protected void onPostExecute(SearchHistoryRecord searchHistoryRecord) {
                super.onPostExecute(searchHistoryRecord);
                dispatcher.publish(new SearchHistoryActions.Loaded().items(searchHistoryRecord.items));
            }
        }.execute(searchResult);
    }

    /**
     * Adds an item to the search history and commits the change via the App dispatcher.
     * This operation checks to see if the item already exists in the history before adding
     * and will not add it if it is already there.
     * @param context The context used to access shared preferences
     * @param searchResult The search result to add
     */
    public static void addItemIfNotFound(Context context, SearchResult searchResult) {
        final Context applicationContext = context.getApplicationContext();
        final Dispatcher dispatcher = Dispatcher.getInstance();
        new AsyncTask<SearchResult, Void, SearchHistoryRecord>() {
            @Override protected SearchHistoryRecord doInBackground(SearchResult... params) {
                SearchResult item = params[0];
                // The check and the add take the lock separately, not as one step.
                SearchHistoryRecord history = getRecord(applicationContext);
                for (SearchResult h : history.items) {
                    if (h.getId().equals(item.getId())) {
                        // Null tells onPostExecute to publish nothing when the id is already
                        // present.
                        return null;
                    }
                }
                return addAndCommit(applicationContext, item);
            }
            @Override protected void onPostExecute(SearchHistoryRecord searchHistoryRecord) {
                super.onPostExecute(searchHistoryRecord);
                if (searchHistoryRecord != null) {
                    dispatcher.publish(new SearchHistoryActions.Loaded().items(searchHistoryRecord.items));
                }
            }
        }.execute(searchResult);
    }

    /**
     * Adds a search that succeeded to the search history, in the form that runs it again when it
     * is picked: a typed query as a tag, the text that the map's tile filter searches for. The
     * other search types have no such form and are not recorded.
     * @param context The context used to access shared preferences
     * @param query The query searched for
     * @param type The type of the search
     * @param name The label the search was shown under
     */
    public static void addSearch(Context context, String query, SearchResult.SearchType type, String name) {
        if (type == SearchResult.SearchType.QUERY) {
            addItem(context, new SearchResultTaxonomy.Tag(query));
        }
    }

    /**
     * Removes an item from the search history and commits the change via the App dispatcher.
     * @param context The context used to access shared preferences
     * @param searchResult The search result to remove
     */
    public static void removeItem(Context context, SearchResult searchResult) {
        final Context applicationContext = context.getApplicationContext();
        final Dispatcher dispatcher = Dispatcher.getInstance();
        new AsyncTask<SearchResult, Void, SearchHistoryRecord>() {
            @Override protected SearchHistoryRecord doInBackground(SearchResult... params) {
                return removeAndCommit(applicationContext, params[0]);
            }
            @Override protected void onPostExecute(SearchHistoryRecord searchHistoryRecord) {
                super.onPostExecute(searchHistoryRecord);
                dispatcher.publish(new SearchHistoryActions.Loaded().items(searchHistoryRecord.items));
            }
        }.execute(searchResult);
    }

    public static void clear(Context context) {
        final Context applicationContext = context.getApplicationContext();
        final Dispatcher dispatcher = Dispatcher.getInstance();
        new AsyncTask<Void, Void, SearchHistoryRecord>() {
            @Override protected SearchHistoryRecord doInBackground(Void... params) {
                // Writes an empty record without reading the old one. The empty list is published
                // even if the write fails.
                SearchHistoryRecord record = new SearchHistoryRecord();
                putRecord(applicationContext, record);
                return record;
            }
            @Override protected void onPostExecute(SearchHistoryRecord searchHistoryRecord) {
                super.onPostExecute(searchHistoryRecord);
                dispatcher.publish(new SearchHistoryActions.Loaded().items(searchHistoryRecord.items));
            }
        }.execute();
    }

    /**
     * Persisted as JSON under PREF_KEY_SEARCH_HISTORY_DATA. A new record starts with an empty,
     * non-null list.
     */
    public static final class SearchHistoryRecord {
        @SerializedName("items") ArrayList<SearchResult> items = new ArrayList<SearchResult>();
    }

}
