/*
 * When a map animation ends, whether or not finished is set, posts a toast for the stored place to
 * the main Looper so it runs on the UI thread.
 */
package com.ixlezo.mobile.android.view.main;

import android.os.Handler;
import android.os.Looper;

import com.ixlezo.citymapsengine.MapViewAnimationListener;
import com.ixlezo.mobile.android.model.SearchResultLocation;

class MainFragment$7 implements MapViewAnimationListener {
   final MainFragment fragment;
   final SearchResultLocation place;

   MainFragment$7(MainFragment fragment, SearchResultLocation place) {
      this.fragment = fragment;
      this.place = place;
   }

   public void onAnimationEnd(boolean finished) {
      (new Handler(Looper.getMainLooper())).post(new MainFragment$7$1(this));
   }
}
