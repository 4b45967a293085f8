package com.ixlezo.mobile.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlezo.mobile.android.R;

import java.lang.ref.WeakReference;

public class WaitSpinnerDialog {

    /**
     * The weak reference keeps this static field from holding the dialog and its context alive.
     * get() may return null once the dialog is collected.
     */
    private static WeakReference<Dialog> sDialog;


    private WaitSpinnerDialog(){}

    /**
     *  Close spinner
     */
    public static synchronized void dismiss() {
        if(sDialog != null) {
            Dialog d = sDialog.get();
            if(d != null){
                d.dismiss();
            }
            // The field is cleared even if the dialog was already collected, so the next spinner
            // starts fresh.
            sDialog = null;
        }
    }

    /**
     * Show indefinite spinner with no cancel
     * @param context context used to build the dialog
     */
    public static synchronized void showSpinner(final Context context) {
        showSpinner(context, null);
    }

    /**
     * Shows indefinite spinner
     * @param context context used to build the dialog
     * @param cancelListener null to disable cancel capability
     */
    private static synchronized void showSpinner(final Context context, final DialogInterface.OnCancelListener cancelListener) {
        // Only one spinner exists at a time, so any earlier one is closed first.
        if (sDialog != null) {
            dismiss();
        }

        Dialog dialog = new Dialog(context, R.style.ThemeTransparent);
        dialog.setContentView(R.layout.d_aware_progress_spinner);
        // A null listener makes the spinner non-cancelable, so only dismiss() closes it.
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // This clears the window's default background, so only the spinner layout shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        sDialog = new WeakReference<>(dialog);
    }

}
