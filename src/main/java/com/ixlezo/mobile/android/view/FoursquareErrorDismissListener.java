/*
 * Closes the import screen with RESULT_CANCELED when the error dialog from onFoursquareError is
 * dismissed, by any means.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.DialogInterface;

class FoursquareErrorDismissListener implements DialogInterface.OnDismissListener {
    final ImportFoursquareListener listener;

    FoursquareErrorDismissListener(ImportFoursquareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.activity.wrapUp(Activity.RESULT_CANCELED);
    }
}
