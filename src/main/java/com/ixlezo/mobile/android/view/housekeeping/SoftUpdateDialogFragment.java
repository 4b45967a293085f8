/*
 * Shows an alert dialog offering an optional update from the Play Store. The fragment itself
 * handles clicks on both buttons. Choosing update opens the store through UpdateUtils with the
 * host activity, while choosing later only lets the dialog close.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.UpdateUtils;

/**
 * Dialog fragment used to inform users that a soft update is available on the play store.
 */
public class SoftUpdateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Tag the host can use when adding this dialog to or finding it in the fragment manager.
     */
    public static final String FRAGMENT_TAG = "softUpgrade";

    public static SoftUpdateDialogFragment newInstance() {
        return new SoftUpdateDialogFragment();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any other button value does nothing, and AlertDialog dismisses itself after either
        // button.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Go to the play store
                UpdateUtils.goToPlayStore(getActivity());
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Nothing
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons pass this fragment as their listener, so their clicks arrive at onClick
        // above.
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.update_soft_dialog_title)
            .setMessage(R.string.update_soft_dialog_message)
            .setPositiveButton(R.string.update_soft_dialog_udpate_button_text, this)
            .setNeutralButton(R.string.update_soft_dialog_later_button_text, this)
            .create();
    }
}
