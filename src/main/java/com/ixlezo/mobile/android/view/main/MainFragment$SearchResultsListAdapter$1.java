/*
 * A bare RecyclerView.ViewHolder that only wraps the given item view and adds no view lookups of
 * its own.
 */
package com.ixlezo.mobile.android.view.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class MainFragment$SearchResultsListAdapter$1 extends RecyclerView.ViewHolder {
   final MainFragment.SearchResultsListAdapter adapter;

   MainFragment$SearchResultsListAdapter$1(MainFragment.SearchResultsListAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
   }
}
