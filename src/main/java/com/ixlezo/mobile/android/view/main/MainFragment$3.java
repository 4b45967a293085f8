/*
 * Handles a tap on a did-you-mean suggestion by starting a new search from the current map center,
 * tagged with the source "suggest".
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.dialog.SearchDidYouMeanDialog;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchSuggestion;

class MainFragment$3 implements SearchDidYouMeanDialog.OnItemClickListener {
   final MainFragment fragment;

   MainFragment$3(MainFragment fragment) {
      this.fragment = fragment;
   }

   public void onItemClick(SearchSuggestion suggestion) {
      LonLat center = this.fragment.getMapView().getCenter();
      SearchResult.SearchType type = SearchResult.SearchType.searchTypeForObjectType(suggestion.mType);
      String query = suggestion.mName;
      // CHAIN and REGION have no break, so they fall through to default and every type reaches
      // executeSearch. The display label stays the suggestion name even when the query becomes an
      // id.
      switch(type) {
      case CHAIN:
      case REGION:
         // chains and regions are searched by their id rather than by name
         query = suggestion.mModel.get("id").getAsString();
      default:
         this.fragment.executeSearch(query, suggestion.mName, type, center, "suggest");
      }
   }
}
