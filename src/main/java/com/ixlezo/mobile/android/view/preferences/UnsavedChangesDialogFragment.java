package com.ixlezo.mobile.android.view.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.LogEx;

/**
 * Asks whether to save unsaved changes. The host activity must implement
 * OnSaveDialogClickedListener to receive the answer.
 */
public class UnsavedChangesDialogFragment extends DialogFragment {
	
	public static final String FRAGMENT_TAG = UnsavedChangesDialogFragment.class.getName();
	
	public interface OnSaveDialogClickedListener {
		void onSaveClicked();
		void onDontSaveClicked();
	}

	private OnSaveDialogClickedListener onSaveDialogClickedListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		// The listener is taken from the host activity each time the dialog is created.
		if (activity instanceof OnSaveDialogClickedListener) {
			onSaveDialogClickedListener = (OnSaveDialogClickedListener) activity;
		} else {
			LogEx.e("Calling activity must implement OnSaveDialogClickedListener");
		}

		final View dialogView = View.inflate(getActivity(), R.layout.dialog_fragment_unsaved_changes, null);
		
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.pref_change_unsaved_changes_title)
		.setView(dialogView)
		.setNeutralButton(R.string.cancel, new OnDialogClickListener())
		.setNegativeButton(R.string.no, new OnDialogClickListener())
		.setPositiveButton(R.string.yes, new OnDialogClickListener())
		.create();
	}
	
	private class OnDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			// Cancel only dismisses the dialog. No and Yes are passed to the listener, which is
			// left to act on them.
			case AlertDialog.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				onSaveDialogClickedListener.onDontSaveClicked();
				break;
			case AlertDialog.BUTTON_POSITIVE:
				onSaveDialogClickedListener.onSaveClicked();
				break;
			}
			
		}
	}
}
