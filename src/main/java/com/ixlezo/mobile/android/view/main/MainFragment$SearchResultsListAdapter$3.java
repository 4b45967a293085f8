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
    * Nearest to the map center sorts first. Distances are compared as exact numbers, so
    * places that differ by a fraction of a meter still order correctly.
    */
   public int compare(SearchResultPlace place, SearchResultPlace other) {
      return Double.compare(place.getLocation().getDistanceMeters(MapState.getCurrentState().getMapPosition().center), other.getLocation().getDistanceMeters(MapState.getCurrentState().getMapPosition().center));
   }
}
