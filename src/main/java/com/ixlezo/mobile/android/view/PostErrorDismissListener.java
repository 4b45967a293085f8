/*
 * Ends the import screen with RESULT_CANCELED when the post error dialog from onPostError is
 * dismissed.
 */
package com.ixlezo.mobile.android.view;

import android.app.Activity;
import android.content.DialogInterface;

class PostErrorDismissListener implements DialogInterface.OnDismissListener {
    final ImportFoursquareListener listener;

    PostErrorDismissListener(ImportFoursquareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.activity.wrapUp(Activity.RESULT_CANCELED);
    }
}
