/*
 * Click listener that only forwards the click to the fragment's showFilter, whatever view was
 * clicked.
 */
package com.ixlezo.mobile.android.view.main;

import android.view.View;

class MainFragment$4 implements View.OnClickListener {
   final MainFragment fragment;

   MainFragment$4(MainFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      this.fragment.showFilter();
   }
}
