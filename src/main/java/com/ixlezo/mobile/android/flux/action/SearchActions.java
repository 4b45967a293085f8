/*
 * Declares search action types as static nested classes, grouped in Start, Complete and Failed
 * sets for autocomplete, explore places, search results and featured collections.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.ListAction;
import com.ixlezo.mobile.android.flux.base.PagedListAction;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.SearchResultPlace;

public class SearchActions {
    public static class AutocompleteFailed extends Action {
        /**
         * Null unless query(...) is called; the setter returns this so it chains after new, e.g.
         * new AutocompleteFailed().query(text).
         */
        public String query = null;

        public AutocompleteFailed query(String query) {
            this.query = query;
            return this;
        }
    }

    public static class AutocompleteComplete extends ListAction<SearchResult> {
        /**
         * Keeps the query text next to the result list from ListAction; null if never set.
         */
        public String query = null;

        public AutocompleteComplete query(String query) {
            this.query = query;
            return this;
        }
    }

    public static class AutocompleteStart extends Action {
        public String query = null;

        public AutocompleteStart query(String query) {
            this.query = query;
            return this;
        }
    }

    public static class RequestExplorePlacesFailed extends Action {}
    public static class RequestExplorePlacesComplete extends ListAction<SearchResultPlace> {}
    public static class RequestExplorePlacesStart extends Action {}

    public static class RequestSearchResultsFailed extends Action {}
    /**
     * Carries one SearchResponse through SingleItemAction rather than a list, unlike the other
     * Complete types here.
     */
    public static class RequestSearchResultsComplete extends SingleItemAction<SearchResponse> {}
    public static class RequestSearchResultsStart extends Action {}

    public static class RequestFeaturedCollectionsFailed extends Action {}
    /**
     * Results arrive through PagedListAction, whereas explore places use ListAction.
     */
    public static class RequestFeaturedCollectionsComplete extends PagedListAction<SearchResultCollection> {}
    public static class RequestFeaturedCollectionsStart extends Action {}
}
