/*
 * Asks the user to confirm calling a number and, on the positive button, opens the dialer with it.
 * The arguments carry two strings, "phone" for the tel: URI and "phoneString" for the shown
 * message. onCreate reads both, so arguments must be set before the fragment is created.
 */
package com.ixlezo.mobile.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixlezo.mobile.android.R;

public class CallDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_KEY_PHONE = "phone";
    private static final String ARG_KEY_PHONE_STRING = "phoneString";

    private String mPhone;
    private String mPhoneString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here; there is no factory method, so the caller has to set
        // the arguments.
        mPhone = getArguments().getString(ARG_KEY_PHONE);
        mPhoneString = getArguments().getString(ARG_KEY_PHONE_STRING);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_ixlezo_logo)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.alert_call_number_message, mPhoneString))
                .setNegativeButton(R.string.alert_call_number_negativebutton, null)
                .setPositiveButton(R.string.alert_call_number_positivebutton, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call
        // itself.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mPhone));
        startActivity(callIntent);
    }
}
