/*
 * Orders places by name with String.compareTo, a case-sensitive code-unit comparison, so "Zoo"
 * sorts before "apple" because 'Z' (90) is below 'a' (97).
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.model.SearchResultPlace;

import java.util.Comparator;

class MainFragment$SearchResultsListAdapter$4 implements Comparator<SearchResultPlace> {
   final MainFragment.SearchResultsListAdapter adapter;

   MainFragment$SearchResultsListAdapter$4(MainFragment.SearchResultsListAdapter adapter) {
      this.adapter = adapter;
   }

   public int compare(SearchResultPlace place, SearchResultPlace other) {
      return place.getName().compareTo(other.getName());
   }
}
