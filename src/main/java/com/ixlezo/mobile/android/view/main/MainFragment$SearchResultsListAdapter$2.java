/*
 * Row click listener that opens the place screen for the result at the captured index, but only
 * when no bulk-add listener is set.
 */
package com.ixlezo.mobile.android.view.main;

import android.view.View;

import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.util.IntentUtils;

class MainFragment$SearchResultsListAdapter$2 implements View.OnClickListener {
   final MainFragment.SearchResultsListAdapter adapter;
   final int index;

   MainFragment$SearchResultsListAdapter$2(MainFragment.SearchResultsListAdapter adapter, int index) {
      this.adapter = adapter;
      this.index = index;
   }

   public void onClick(View view) {
      // The index is fixed when the listener is created and is looked up in mSortedSearchResults
      // only at click time.
      if(this.adapter.mOnBulkAddListener == null) {
         this.adapter.this$0.startActivity(IntentUtils.getPlaceIntent(this.adapter.this$0.getActivity(), ((SearchResultPlace)this.adapter.mSortedSearchResults.get(this.index)).getId()));
      }

   }
}
