/*
 * Click listener that reruns the fragment's previous search through repeatPreviousSearch, whatever
 * view was clicked.
 */
package com.ixlezo.mobile.android.view.main;

import android.view.View;

class MainFragment$6 implements View.OnClickListener {
   final MainFragment fragment;

   MainFragment$6(MainFragment fragment) {
      this.fragment = fragment;
   }

   public void onClick(View view) {
      this.fragment.repeatPreviousSearch();
   }
}
