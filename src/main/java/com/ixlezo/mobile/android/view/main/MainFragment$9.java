/*
 * Handles a successful search response by clearing the in-flight request, saving the search state
 * and setting the header to the label. CATEGORY, TAG and CHAIN responses are recorded in search
 * history and applied as a tile filter. Any other non-null type either shows suggestions or
 * publishes results. A null type stops after the header update.
 */
package com.ixlezo.mobile.android.view.main;

import com.android.volley.Response;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.flux.actioncreators.SearchHistoryActionCreator;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.SearchResponse;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;

class MainFragment$9 implements Response.Listener<SearchResponse> {
   final MainFragment fragment;
   final String query;
   final SearchResult.SearchType type;
   final String label;
   final String source;

   MainFragment$9(MainFragment fragment, String query, SearchResult.SearchType type, String label, String source) {
      this.fragment = fragment;
      this.query = query;
      this.type = type;
      this.label = label;
      this.source = source;
   }

   public void onResponse(SearchResponse response) {
      // Cleared before any other step, so the request no longer counts as active even if handling
      // below fails.
      this.fragment.mActiveSearchRequest = null;
      // Saves the original query, type and label rather than any server-reported term.
      this.fragment.mPreviousSearch = new MainFragment.SearchState(this.query, this.type, this.label);
      SearchResult.SearchType responseType = response.getType();
      this.fragment.setHeaderState(2, this.label);
      if(responseType != null) {
         switch(responseType) {
         case REGION:
         default:
            // Suggestions take priority: when the list is non-empty, no results are published and
            // the map stays put.
            if(response.mSuggestions.size() > 0) {
               this.fragment.showSuggestions(response.mSuggestions);
            } else {
               this.fragment.onSearchResultsFinished(response, responseType, this.source);
               // REGION results never recenter the map, and other types recenter only when at
               // least one result exists.
               if(responseType != SearchResult.SearchType.REGION && response.mResults.size() > 0) {
                  this.fragment.getMapView().setCenter(this.fragment.getLocation(response));
               }
            }
            break;
         case CATEGORY: 
         case TAG: 
         case CHAIN:
            // prefer the term reported by the server over the raw query
            String term = this.query;
            // Uses the term from mMeta when mMeta.has("term") holds, otherwise the raw query.
            if(response.mMeta.has("term")) {
               term = response.mMeta.get("term").getAsString();
            }

            // CHAIN history keeps both the original query and the resolved term, while CATEGORY
            // and TAG keep only the term.
            switch(responseType) {
            case CATEGORY:
               SearchHistoryActionCreator.addItemIfNotFound(this.fragment.getContext(), new SearchResultTaxonomy.Category(term));
               break;
            case TAG:
               SearchHistoryActionCreator.addItemIfNotFound(this.fragment.getContext(), new SearchResultTaxonomy.Tag(term));
               break;
            case CHAIN:
               SearchHistoryActionCreator.addItemIfNotFound(this.fragment.getContext(), new SearchResultTaxonomy.Chain(this.query, term));
            }

            LonLat center = MapState.getCurrentState().getMapPosition().center;
            LonLat location;
            // With no results, the filter falls back to the current map center. For example, an
            // empty CATEGORY response filters around the spot already in view.
            if(response.mResults.size() > 0) {
               location = this.fragment.getLocation(response);
            } else {
               location = center;
            }

            this.fragment.applySearchTileFilter(term, this.label, responseType, location);
         }
      }

   }
}
