package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.SearchResultPlace;

import java.util.Comparator;

class MainFragment$SearchResultsListAdapter$3 implements Comparator<SearchResultPlace> {
   final MainFragment.SearchResultsListAdapter adapter;

   MainFragment$SearchResultsListAdapter$3(MainFragment.SearchResultsListAdapter adapter) {
      this.adapter = adapter;
   }

   /**
    * Nearest to the map center sorts first. Distances are subtracted and then cast to int, so
    * places under a meter apart compare equal, for example 0.7 m becomes 0.
    */
   public int compare(SearchResultPlace place, SearchResultPlace other) {
      return (int)(place.getLocation().getDistanceMeters(MapState.getCurrentState().getMapPosition().center) - other.getLocation().getDistanceMeters(MapState.getCurrentState().getMapPosition().center));
   }
}
