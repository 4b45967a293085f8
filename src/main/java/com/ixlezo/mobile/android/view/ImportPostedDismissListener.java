/*
 * Ends the import screen with RESULT_OK when the success dialog from onImportPosted is dismissed,
 * by any means.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.DialogInterface;

class ImportPostedDismissListener implements DialogInterface.OnDismissListener {
    final ImportFoursquareListener listener;

    ImportPostedDismissListener(ImportFoursquareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.activity.wrapUp(Activity.RESULT_OK);
    }
}
