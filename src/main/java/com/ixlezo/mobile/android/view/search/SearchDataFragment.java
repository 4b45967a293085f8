/*
 * Holds search data and network requests for a search screen and pushes results to an
 * OnDataListener. Search filters are fetched once over Volley and cached, then narrowed to those
 * whose daily time window holds the current time and sorted by priority. Autocomplete queries go
 * online first and fall back to an offline search on error. Full searches keep their last
 * response. Each autocomplete is stamped with a UUID and start time in mRequests, and its results
 * are delivered only if it started after the last delivered one. History comes from a
 * SearchHistoryStore that is registered in onCreate and listened to between onResume and onPause.
 */
package com.ixlezo.mobile.android.view.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.offline.OfflineSearchManager;
import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.SearchHistoryStore;
import com.ixlezo.mobile.android.model.Filter;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.model.request.FiltersRequest;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchDataFragment extends Fragment {
    /**
     * Maps each autocomplete request id to its start time in milliseconds. An entry is removed
     * once its online response or offline results are handled, and checkNewerRequest reads it
     * before that.
     */
    final Map<UUID, Long> mRequests = new HashMap<>();
    List<SearchResult> mLastAutocompleteResults;
    private String FRAGMENT_TAG = SearchDataFragment.class.toString();
    /**
     * Last autocomplete request sent; it is cancelled when a new autocomplete starts, so only the
     * newest one stays queued.
     */
    private SearchResultsRequest mLastRequest;
    /**
     * Full search request currently running; it is cancelled when a new search starts.
     */
    private SearchResultsRequest mActiveSearchRequest;
    /**
     * Start time of the newest autocomplete whose results were delivered. It begins at 0, so the
     * first response to arrive is accepted.
     */
    private long mLastRequestTime;
    /**
     * Raw filter list cached from the first successful fetch. It is null until then, which tells
     * requestSearchFilters to go to the network.
     */
    private List<Filter> mUnfilteredSearchFilters;

    /**
     * Receiver of all results; it is null after onDestroy, and every callback checks it before
     * use.
     */
    OnDataListener mListener;
    SearchHistoryStore mSearchHistoryStore = new SearchHistoryStore();
    /**
     * Latest full search response, kept so callers can read it back later.
     */
    SearchResponse mSearchResponse;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store is registered before the history fetch is started.
        mSearchHistoryStore.register();
        // refresh the store
        SearchHistoryActionCreator.fetchHistory(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every queued request tagged with this fragment, so Volley delivers no response
        // callbacks for them after the fragment stops.
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Late callbacks, such as offline autocomplete results, then find no listener and deliver
        // nothing.
        mListener = null;

        mSearchHistoryStore.unregister();
    }

    /**
     * Forwards the store's current history to the listener whenever the store reports a change.
     */
    private Store.OnChangeListener mHistoryChange = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            if (mListener != null) {
                mListener.onSearchHistoryChanged(mSearchHistoryStore.get());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The listener is attached only while resumed, so the direct onChange call below pushes
        // the current history that may have changed while paused.
        mSearchHistoryStore.addOnChangeListener(mHistoryChange);
        // force update now
        mHistoryChange.onChange();
    }

    @Override
    public void onPause() {
        super.onPause();

        mSearchHistoryStore.removeOnChangeListener(mHistoryChange);
    }

    /**
     * Keeps the full list for reuse and reports only filters whose window includes the current
     * minute, highest priority first. Start and end are parsed as hour and minute separated by a
     * colon. A string without a colon or with non-numeric parts throws.
     */
    final void onSearchFiltersLoaded(List<Filter> filters) {
        mUnfilteredSearchFilters = filters;

        List<Filter> timeFilters = new ArrayList<>();
        final Calendar calendar = Calendar.getInstance();
        for (final Filter filter : mUnfilteredSearchFilters) {
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            // check time
            String[] startTimeStringSplit = filter.mStartTimeString.split(":");
            int startHour = Integer.parseInt(startTimeStringSplit[0]);
            int startMinute = Integer.parseInt(startTimeStringSplit[1]);
            // Times become minutes since midnight; for example "07:30" gives 7*60+30 = 450.
            int startTime = startHour * 60 + startMinute;

            String[] stopTimeStringSplit = filter.mEndTimeString.split(":");
            int stopHour = Integer.parseInt(stopTimeStringSplit[0]);
            int stopMinute = Integer.parseInt(stopTimeStringSplit[1]);
            int stopTime = stopHour * 60 + stopMinute;

            int currentTime = currentHour * 60 + currentMinute;

            // When start is after stop, the window wraps past midnight. For 22:00 to 02:00 (start
            // 1320, stop 120), a current time of 60 passes because it is at most 120, while 720
            // fails both tests. Both ends are inclusive.
            if (startTime <= stopTime
                    ? (currentTime >= startTime && currentTime <= stopTime)
                    : (currentTime >= startTime || currentTime <= stopTime)) {
                timeFilters.add(filter);
            }
        }

        // Comparing object2 to object1 sorts in descending priority.
        Collections.sort(timeFilters, new Comparator<Filter>() {
            @Override
            public int compare(final Filter object1, final Filter object2) {
                return object2.mPriority.compareTo(object1.mPriority);
            }
        });

        if (mListener != null) {
            mListener.onSearchFiltersLoaded(timeFilters);
        }
    }

    public void requestSearchFilters() {
        // The first call fetches over the network. Later calls reuse the cached list but still
        // re-filter it against the current time.
        if (mUnfilteredSearchFilters == null) {
            RequestQueue requestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
            FiltersRequest request = FiltersRequest.allFiltersRequest(getActivity(), new Response.Listener<Map<String, List<Filter>>>() {
                        @Override
                        public void onResponse(final Map<String, List<Filter>> response) {
                            // Only the list stored under the search-suggestions key is used from
                            // the response map.
                            List<Filter> list = response.get(Filter.FilterType.SEARCH_SUGGESTIONS.getKey());
                            onSearchFiltersLoaded(list);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {

                        }
                    }
            );
            // The request factory can return null; then nothing is sent and the listener hears
            // nothing.
            if (request != null) {
                request.setTag(this);
                requestQueue.add(request);
            }
        } else {
            onSearchFiltersLoaded(mUnfilteredSearchFilters);
        }
    }

    public void requestAutocompleteResults(final String query, LonLat latLon) {

        // Cancelling stops the old request's callbacks, but its mRequests entry is left in place.
        if (mLastRequest != null) {
            mLastRequest.cancel();
            mLastRequest = null;
        }

        SearchResultsRequest.Params params = new SearchResultsRequest.Params(query, SearchResult.SearchType.AUTOCOMPLETE, latLon);
        // Online autocomplete is capped at 10 businesses, 10 users and 3 addresses.
        params.maxBusinesses = 10;
        params.maxUsers = 10;
        params.maxAddresses = 3;

        // The id and wall-clock start time let checkNewerRequest drop results from requests that
        // started before one already delivered.
        final UUID requestId = UUID.randomUUID();
        final long requestTime = new Date().getTime();
        mRequests.put(requestId, requestTime);

        RequestQueue requestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
        final SearchResultsRequest.Params finalParams = params;
        mLastRequest = SearchResultsRequest.autocomplete(getActivity(), params, new Response.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(final SearchResponse response) {
                        // Out-of-order guard: request A starts at 1000 ms and request B at 1200
                        // ms. If B answers first, mLastRequestTime becomes 1200 and A's later
                        // answer is ignored. The entry is removed in both cases.
                        if (checkNewerRequest(requestId)) {
                            mLastAutocompleteResults = response.mResults;
                            if (mListener != null) {
                                mListener.onAutocompleteResultsLoaded(query, response.mResults);
                            }
                        }
                        mRequests.remove(requestId);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        // On any network error, the same params run through the offline search
                        // under the same request id, so the ordering check still applies.
                        performOfflineAutocomplete(requestId, finalParams);
                    }
                }

        );
        mLastRequest.setTag(this);
        requestQueue.add(mLastRequest);
    }

    /**
     * Returns true and records the time only when this request started strictly after the last
     * delivered one; equal times count as older. The id must still be in mRequests, since unboxing
     * a missing entry throws a NullPointerException.
     */
    final boolean checkNewerRequest(final UUID requestId) {
        long time = mRequests.get(requestId);
        boolean isNewer = false;
        if (time > mLastRequestTime) {
            isNewer = true;
            mLastRequestTime = time;
        }

        return isNewer;
    }

    /**
     * Turns offline results into the same SearchResult types the online path returns and delivers
     * them under the same ordering rule. If a throwable is passed, nothing is delivered, but the
     * request id is still removed.
     */
    final void performOfflineAutocomplete(final UUID requestId, final SearchResultsRequest.Params finalParams) {
        // run the offline search
        OfflineSearchManager.autocompleteQuery(finalParams.toOfflineQuery(), new OfflineSearchManager.ResultsListener() {
            @Override
            public void onOfflineSearchResults(ArrayList<OfflineSearchResult> offlineSearchResultList, Throwable throwable) {
                if (throwable == null) {
                    if (checkNewerRequest(requestId)) {

                        ArrayList<SearchResult> searchResults = new ArrayList<>();
                        for (OfflineSearchResult result : offlineSearchResultList) {
                            // Result types matched by no case are skipped.
                            switch (result.resultType) {
                                case OfflineSearchResult.RESULT_VENUE: // place
                                    searchResults.add(new SearchResultPlace(result));
                                    break;
                                // A region is typed by its most specific non-empty field: city
                                // first, then state, then country. A region with none of these is
                                // dropped.
                                case OfflineSearchResult.RESULT_REGION: // location
                                    // check which type of result it is
                                    if (result.city != null && result.city.length() > 0) {
                                        searchResults.add(new SearchResultLocation.City(result));
                                    } else if (result.state != null && result.state.length() > 0) {
                                        searchResults.add(new SearchResultLocation.State(result));
                                    } else if (result.country != null && result.country.length() > 0) {
                                        searchResults.add(new SearchResultLocation.Country(result));
                                    }
                                    break;
                                case OfflineSearchResult.RESULT_CATEGORY:
                                    searchResults.add(new SearchResultTaxonomy.Category(result));
                                    break;
                                case OfflineSearchResult.RESULT_TAG:
                                    searchResults.add(new SearchResultTaxonomy.Tag(result));
                                    break;
                                case OfflineSearchResult.RESULT_CHAIN:
                                    searchResults.add(new SearchResultTaxonomy.Chain(result));
                                    break;
                                case OfflineSearchResult.RESULT_ADDRESS:
                                    searchResults.add(new SearchResultLocation.Address(result));
                                    break;
                            }
                        }

                        // The converted list replaces the cached results, just as an online
                        // response would.
                        mLastAutocompleteResults = searchResults;
                        if (mListener != null) {
                            mListener.onAutocompleteResultsLoaded(finalParams.query, searchResults);
                        }

                    }
                }
                mRequests.remove(requestId);
            }
        }); // end OfflineSearchManager.autocompleteQuery

    }

    public void requestSearchResults(SearchResultsRequest.Params params, String suggestionLabel, String suggestionKey, final Response.Listener<SearchResponse> listener, final Response.ErrorListener errorListener) {

        // Only one full search runs at a time; cancelling the old one keeps its listeners from
        // firing.
        if (mActiveSearchRequest != null) {
            mActiveSearchRequest.cancel();
        }

        RequestQueue requestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();
        mActiveSearchRequest = SearchResultsRequest.search(getActivity(), params, new Response.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(final SearchResponse response) {
                        // The response is stored before it is forwarded, so getSearchResponse
                        // returns it even when no listener was given.
                        mSearchResponse = response;
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                    }
                }
        );
        // Tagged with the fragment so onStop cancels it along with the other requests.
        mActiveSearchRequest.setTag(this);
        requestQueue.add(mActiveSearchRequest);
    }

    public SearchResponse getSearchResponse() {
        return mSearchResponse;
    }

    /**
     * Replaces the stored response that getSearchResponse returns.
     */
    public void setSearchResponse(SearchResponse searchResponse) {
        mSearchResponse = searchResponse;
    }

    public void setListener(OnDataListener listener) {
        mListener = listener;
    }

    /**
     * Returns the list from the most recently delivered autocomplete, whether online or offline;
     * it is null before any delivery.
     */
    public List<SearchResult> getLastAutocompleteResults() {
        return mLastAutocompleteResults;
    }

    /**
     * Told of the response of requestSearchResults.
     */
    public interface OnSuccessListener extends Response.Listener<SearchResponse> {
    }

    /**
     * Told that requestSearchResults failed.
     */
    public abstract static class OnFailureListener implements Response.ErrorListener {
        /**
         * Subclasses get no VolleyError; onErrorResponse below discards it and calls this method.
         */
        public abstract void onFailure();

        @Override
        public void onErrorResponse(VolleyError error) {
            onFailure();
        }
    }

    /**
     * Callbacks the fragment uses to push filters, autocomplete results and history to its host.
     * The host sets them with setListener, and onDestroy clears them.
     */
    public interface OnDataListener {
        public void onSearchFiltersLoaded(List<Filter> filters);

        public void onAutocompleteResultsLoaded(String query, List<SearchResult> results);

        public void onSearchHistoryChanged(List<SearchResult> searchHistory);
    }
}
