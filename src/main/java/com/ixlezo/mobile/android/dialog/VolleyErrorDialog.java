package com.ixlezo.mobile.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;

/**
 * Static helper for showing Volley errors. It is never instantiated.
 */
public class VolleyErrorDialog {

	private VolleyErrorDialog() {}

	/**
	 * Show error dialog with dynamic error message
	 * @param context context used to build the dialog
	 * @param error error whose message is shown
	 * @return the shown dialog, or null if there was no error message
	 */
	public static Dialog showErrorDialog(final Context context, final VolleyError error) {
		return showErrorDialog(context, error, null);
	}
	
	/**
	 * The listener runs when the dialog is dismissed. A null listener is allowed.
	 */
	public static Dialog showErrorDialog(final Context context, final VolleyError error, final DialogInterface.OnDismissListener listener) {
		AlertDialog dialog = null;
		
		String errorMessage = VolleyErrorUtils.getErrorMessage(context, error);
		// With a null or empty message, nothing is shown, null is returned and the listener never
		// runs.
		if (!TextUtils.isEmpty(errorMessage)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.ic_dialog_error);
			builder.setMessage(errorMessage);
			// A null click listener means OK just dismisses.
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(listener);
			dialog = builder.show();
		}
		
		return dialog;
	}

}
