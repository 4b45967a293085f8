/*
 * Shows a LocationToast with the place's name and address, read through the owning animation
 * listener, but only while the fragment still has an activity.
 */
package com.ixlezo.mobile.android.view.main;

import com.ixlezo.mobile.android.widget.LocationToast;

class MainFragment$8$1 implements Runnable {
   final MainFragment$8 listener;

   MainFragment$8$1(MainFragment$8 listener) {
      this.listener = listener;
   }

   public void run() {
      if(this.listener.fragment.getActivity() != null) {
         LocationToast.make(this.listener.fragment.getActivity(), this.listener.place.getName(), this.listener.place.mAddress).show();
      }

   }
}
