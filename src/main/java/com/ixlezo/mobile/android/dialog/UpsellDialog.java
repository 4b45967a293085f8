/*
 * Shows a sign-in prompt only when SessionManager reports no current user. It builds an
 * AlertDialog from the d_upsell layout, using either caller-supplied text or default string
 * resources. The register and login buttons both open AuthenticateActivity with an is_upsell flag,
 * plus either show_registration or show_login. The boolean result tells callers whether the prompt
 * appeared, so they can carry on with their own flow when a user is already signed in.
 */
package com.ixlezo.mobile.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.view.housekeeping.AuthenticateActivity;

public class UpsellDialog {

    private UpsellDialog() {}

    /**
     * Show upsell dialog to register if user is not already logged in
     * @return true if the dialog was presented; false otherwise
     */
    public static boolean presentIfNeeded(final Context context) {
        // Resolves the default header and message from string resources, then delegates to the
        // three-argument overload.
        return presentIfNeeded(context, context.getString(R.string.dialog_upsell_header), context.getString(R.string.dialog_upsell_message));
    }

    /**
     * Show upsell dialog to register if user is not already logged in
     * @return true if the dialog was presented; false otherwise
     */
    public static boolean presentIfNeeded(final Context context, final String header, final String message) {
        boolean handled = false;

        // A signed-in user gets no dialog, and handled stays false.
        if (SessionManager.getInstance(context).getCurrentUser() == null) {
            // Inflates with a null parent, because the builder's setView attaches the view to the
            // dialog.
            View upsellView = View.inflate(context, R.layout.d_upsell, null);
            TextView headerView = (TextView) upsellView.findViewById(R.id.upsell_header);
            headerView.setText(header);
            TextView messageView = (TextView) upsellView.findViewById(R.id.upsell_message);
            messageView.setText(message);

            // show() returns at once, so the method reports true before the user has picked any
            // button.
            new AlertDialog.Builder(context)
                    .setView(upsellView)
                    .setPositiveButton(R.string.dialog_upsell_register, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, AuthenticateActivity.class);
                            // Both launch buttons set is_upsell and differ only in whether they
                            // add show_registration or show_login.
                            intent.putExtra("is_upsell", true);
                            intent.putExtra("show_registration", true);
                            context.startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.dialog_upsell_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, AuthenticateActivity.class);
                            intent.putExtra("is_upsell", true);
                            intent.putExtra("show_login", true);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_upsell_not_now, new DialogInterface.OnClickListener() {
                        // Choosing not now only closes the dialog, which the button does by
                        // itself.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing
                        }
                    })
                    .show();
            handled = true;
        }

        return handled;
    }

}
