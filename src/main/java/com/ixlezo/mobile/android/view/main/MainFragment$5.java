/*
 * Find-me button callback that asks PermissionUtils to check fine location access with request
 * code 2 and returns the inverse of that check's result.
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.widget.FindMeSegmentedButton;

class MainFragment$5 implements FindMeSegmentedButton.OnFindMeClickListener {
   final MainFragment fragment;

   MainFragment$5(MainFragment fragment) {
      this.fragment = fragment;
   }

   public boolean onClick() {
      return !PermissionUtils.checkPermission(this.fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION", 2);
   }
}
