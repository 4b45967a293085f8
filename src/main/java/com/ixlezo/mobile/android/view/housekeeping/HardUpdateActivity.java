/*
 * Displays the hard_update layout, in portrait unless the tabletmode resource is set, and on the
 * upgrade click sends the user to the Play Store and closes itself.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.TrackedActionBarActivity;
import com.ixlezo.mobile.android.util.UpdateUtils;

public class HardUpdateActivity extends TrackedActionBarActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // lock the orientation to portrait unless running in tablet mode
      if (!getResources().getBoolean(R.bool.tabletmode)) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      setContentView(R.layout.hard_update);
   }

   public void onUpgradeClick(View target) {
      UpdateUtils.goToPlayStore(this);
      // Finishing after the store launch removes this screen from the back stack, so pressing back
      // from the store does not return to it.
      finish();
   }
}
