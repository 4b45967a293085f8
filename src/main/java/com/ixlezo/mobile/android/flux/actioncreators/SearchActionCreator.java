/*
 * Static action creators that start search requests and report how they end through the shared
 * Dispatcher, tagging every action with the caller's request id. Each public method publishes a
 * Start action at once. It then either queues a Volley request on the app-wide request queue or
 * asks the offline search index, and the callbacks later publish Complete or Failed. Online
 * results for featured collections and explore places are filtered by object type. Offline results
 * pass through processOfflineResponse to become the same model classes. Plain search goes straight
 * to the offline index when the device reports offline, while autocomplete only falls back to it
 * after the online request errors.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.offline.OfflineSearchManager;
import com.ixlezo.citymapsengine.offline.OfflineSearchResult;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.action.SearchActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActionCreator {
    public static void requestFeaturedCollections(final Context context, final String requestId, final LonLat lonLat,
                                                  final float zoom, final String country, final int offset, final int limit) {

        final Dispatcher instance = Dispatcher.getInstance();
        // Start is published before the request is queued, so subscribers always see it before the
        // Complete or Failed action that shares the same request id.
        instance.publish(new SearchActions.RequestFeaturedCollectionsStart().id(requestId));

        final SearchResultsRequest request = SearchResultsRequest.newTrendingCollectionsRequest(context, lonLat,
                zoom, offset, limit, country,
                new Response.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        SearchActions.RequestFeaturedCollectionsComplete completeAction =
                                new SearchActions.RequestFeaturedCollectionsComplete();
                        // Offset and limit are echoed back so a subscriber can tell which page
                        // these items belong to, for example offset 20 with limit 10 for the third
                        // page of ten.
                        completeAction.limit = limit;
                        completeAction.offset = offset;

                        ArrayList<SearchResultCollection> collections = new ArrayList<>();
                        // The response may mix object types. Only COLLECTION entries are kept, and
                        // the type check is what makes the cast on the next line safe.
                        for (SearchResult result : response.mResults) {
                            if (result.getType() == IxlezoObject.ObjectType.COLLECTION) {
                                collections.add((SearchResultCollection) result);
                            }
                        }
                        completeAction.items = collections;
                        instance.publish(completeAction.id(requestId));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        instance.publish(new SearchActions.RequestFeaturedCollectionsFailed().id(requestId));
                    }
                });
        // Nothing is sent until the request is added to the queue. The listeners above then run
        // when Volley delivers the response or the error.
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    public static void requestExplorePlaces(Context context, final String requestId, final LonLatBounds bounds, final int limit, boolean filterByUser) {
        final Dispatcher instance = Dispatcher.getInstance();
        instance.publish(new SearchActions.RequestExplorePlacesStart().id(requestId));

        final SearchResultsRequest.Params params = new SearchResultsRequest.Params();
        params.boundingBox = bounds;
        params.limit = limit;

        // Filtering by user needs a signed-in user. Without one, Failed follows Start immediately
        // and no network request is made.
        if (filterByUser) {
            User currentUser = SessionManager.getInstance(context).getCurrentUser();
            if (currentUser == null) {
                instance.publish(new SearchActions.RequestExplorePlacesFailed().id(requestId));
                return;
            }
            params.userId = currentUser.getId();

            // The friends-places flag is only set on the filtered path, alongside the user id it
            // applies to.
            SearchFilterOptions options = new SearchFilterOptions();
            options.addOption(SearchFilterOptions.FLAG_FRIENDS_PLACES);
            params.options = options;
        }

        final SearchResultsRequest request = SearchResultsRequest.newExploreBusinessesRequest(context, params,
                new Response.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        SearchActions.RequestExplorePlacesComplete completeAction =
                                new SearchActions.RequestExplorePlacesComplete();

                        ArrayList<SearchResultPlace> places = new ArrayList<>();
                        // Like featured collections, non-PLACE results are dropped so the action
                        // carries only SearchResultPlace items.
                        for (SearchResult result : response.mResults) {
                            if (result.getType() == IxlezoObject.ObjectType.PLACE) {
                                places.add((SearchResultPlace) result);
                            }
                        }
                        completeAction.items = places;
                        instance.publish(completeAction.id(requestId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        instance.publish(new SearchActions.RequestExplorePlacesFailed().id(requestId));
                    }
                });
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    public static void requestSearchResults(Context context, final String requestId, SearchResultsRequest.Params params) {
        final Dispatcher instance = Dispatcher.getInstance();
        instance.publish(new SearchActions.RequestSearchResultsStart().id(requestId));

        // Connectivity is checked once, when the call is made. A request that goes online is not
        // retried offline if it fails.
        if (NetworkConnectivity.getInstance().isOffline()) {
            OfflineSearchManager.searchQuery(params.toOfflineQuery(), new OfflineSearchManager.ResultsListener() {
                @Override
                public void onOfflineSearchResults(ArrayList<OfflineSearchResult> objects, Throwable error) {
                    // A non-null error from the offline engine means failure, whatever the result
                    // list holds.
                    if (error == null) {
                        List<SearchResult> items = processOfflineResponse(objects);
                        // Offline items are wrapped in a SearchResponse so subscribers receive the
                        // same payload shape as from the online path.
                        SearchResponse response = new SearchResponse();
                        response.mResults = items;
                        instance.publish(new SearchActions.RequestSearchResultsComplete().item(response).id(requestId));

                    } else {
                        instance.publish(new SearchActions.RequestSearchResultsFailed().id(requestId));
                    }
                }
            });
        } else {
            final SearchResultsRequest request = SearchResultsRequest.search(context, params,
                    new Response.Listener<SearchResponse>() {
                        @Override
                        public void onResponse(SearchResponse response) {
                            instance.publish(new SearchActions.RequestSearchResultsComplete().item(response).id(requestId));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            instance.publish(new SearchActions.RequestSearchResultsFailed().id(requestId));
                        }
                    });
            VolleyManager.getInstance(context).getRequestQueue().add(request);
        }
    }

    public static void requestAutocomplete(Context context, final String requestId, final SearchResultsRequest.Params params) {
        // The query is checked before anything is published, so a rejected call leaves no Start
        // action without a matching outcome.
        if (StringUtils.isEmpty(params.query))
            throw new IllegalArgumentException("Autocomplete query cannot be null");

        // The query is captured so every action for this request, including the offline
        // fallback's, reports the text that was asked for.
        final String query = params.query;
        final Dispatcher instance = Dispatcher.getInstance();
        instance.publish(new SearchActions.AutocompleteStart().query(query).id(requestId));

        // This sets the type on the caller's own params object, so the change is still visible
        // after this method returns.
        params.type = SearchResult.SearchType.AUTOCOMPLETE;
        final SearchResultsRequest request = SearchResultsRequest.autocomplete(context, params,
                new Response.Listener<SearchResponse>() {
                    @Override
                    public void onResponse(SearchResponse response) {
                        instance.publish(new SearchActions.AutocompleteComplete()
                                .query(query).items(response.mResults).id(requestId));
                    }
                },
                new Response.ErrorListener() {
                    // An online error publishes nothing by itself. The request's outcome is
                    // whatever the offline fallback publishes, either Complete with offline items
                    // or AutocompleteFailed.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fall back to the offline index when the online request fails
                        performOfflineAutocomplete(requestId, params);
                    }
                });
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Publishes no Start action of its own. It relies on the caller having already published
     * AutocompleteStart with the same request id and query.
     */
    static void performOfflineAutocomplete(final String requestId, final SearchResultsRequest.Params params) {
        final String query = params.query;
        final Dispatcher instance = Dispatcher.getInstance();
        OfflineSearchManager.autocompleteQuery(params.toOfflineQuery(), new OfflineSearchManager.ResultsListener() {
            @Override
            public void onOfflineSearchResults(ArrayList<OfflineSearchResult> objects, Throwable error) {
                // On success this publishes AutocompleteComplete, the same action the online path
                // uses, so subscribers cannot tell which source answered.
                if (error == null) {
                    List<SearchResult> items = processOfflineResponse(objects);
                    instance.publish(new SearchActions.AutocompleteComplete()
                            .query(query).items(items).id(requestId));
                } else {
                    // Only this branch publishes AutocompleteFailed, after both the online and the
                    // offline attempts have failed.
                    instance.publish(new SearchActions.AutocompleteFailed().query(query).id(requestId));
                }
            }
        });
    }

    // Converts offline engine results into search result models by their result type
    static List<SearchResult> processOfflineResponse(List<OfflineSearchResult> objects) {
        // The output can be shorter than the input. Result types with no case below are skipped,
        // and so are regions whose name fields are all empty.
        ArrayList<SearchResult> results = new ArrayList<>();
        for (OfflineSearchResult object : objects) {
            switch (object.resultType) {
                case OfflineSearchResult.RESULT_REGION:
                    // A region becomes the most specific level that has a non-empty name: city
                    // before state before country. For example, city "" with state "Texas" yields
                    // a State, and all three null or empty adds nothing.
                    if (object.city != null && object.city.length() > 0) {
                        results.add(new SearchResultLocation.City(object));
                    } else if (object.state != null && object.state.length() > 0) {
                        results.add(new SearchResultLocation.State(object));
                    } else if (object.country != null && object.country.length() > 0) {
                        results.add(new SearchResultLocation.Country(object));
                    }
                    break;
                case OfflineSearchResult.RESULT_VENUE:
                    // Venue, category, tag, chain and address results map one to one onto their
                    // model classes, each built from the raw offline object.
                    results.add(new SearchResultPlace(object));
                    break;
                case OfflineSearchResult.RESULT_CATEGORY:
                    results.add(new SearchResultTaxonomy.Category(object));
                    break;
                case OfflineSearchResult.RESULT_TAG:
                    results.add(new SearchResultTaxonomy.Tag(object));
                    break;
                case OfflineSearchResult.RESULT_CHAIN:
                    results.add(new SearchResultTaxonomy.Chain(object));
                    break;
                case OfflineSearchResult.RESULT_ADDRESS:
                    results.add(new SearchResultLocation.Address(object));
                    break;
            }

        }
        // The order of the engine's results is kept, and an empty input gives an empty list rather
        // than null.
        return results;
    }
}
