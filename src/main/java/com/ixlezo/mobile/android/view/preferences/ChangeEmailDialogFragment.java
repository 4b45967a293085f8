/*
 * A dialog that lets the signed-in user change their email. The field is prefilled with the
 * session user's trimmed email. OK validates the new address and sends an update request through
 * Volley. On success it writes the new email into the session user and closes. The OK handler is
 * replaced in onStart so failed checks keep the dialog open for retry. The pending request is kept
 * in mUserRequest so Cancel and onStop can cancel it. Both callbacks clear it. Pressing the
 * keyboard's GO action runs the same OK path.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.Validator;

import java.util.HashMap;

public class ChangeEmailDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {
    /**
     * Class name used as the fragment manager tag.
     */
    public static final String FRAGMENT_TAG = ChangeEmailDialogFragment.class.getName();

    EditText mEmailEditText;
    UserRequest mUserRequest;

    /**
     * Records the target fragment and request code on the new instance.
     */
    public static ChangeEmailDialogFragment newInstance(Fragment targetFragment, int requestCode) {
        ChangeEmailDialogFragment fragment = new ChangeEmailDialogFragment();
        fragment.setTargetFragment(targetFragment, requestCode);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.dialog_fragment_change_email, null);
        mEmailEditText = (EditText) view.findViewById(R.id.edittext_email);
        mEmailEditText.setOnEditorActionListener(this);

        // Requires a signed-in user with a non-null email; the trimmed value is what the
        // same-email check compares against later.
        String currentEmail = SessionManager.getInstance(getActivity()).getCurrentUser().mEmail.trim();
        mEmailEditText.setText(currentEmail);

        // The OK button is created with a null listener only so that onStart can find it and
        // attach its own handler.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_change_email_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling aborts an in-flight update, so its callbacks do not touch a
                        // dismissed dialog.
                        if (mUserRequest != null) {
                            mUserRequest.cancel();
                            mUserRequest = null;
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // We need to override the behavior of the "OK" button since we don't want it close the dialog
        // upon clicking. We want to keep it open, allow user to retry if there are errors

        AlertDialog dialog = (AlertDialog) getDialog();
        // The button exists only once the dialog is shown, which happens in super.onStart, so this
        // lookup must come after it.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final SessionManager sessionManager = SessionManager.getInstance(getActivity());
                String currentEmail = sessionManager.getCurrentUser().mEmail.trim();
                final String newEmail = mEmailEditText.getText().toString().trim();

                if (newEmail.equals(currentEmail)) {
                    String title = getString(R.string.pref_change_email_title);
                    String message = getString(R.string.pref_change_same_email);
                    CommonUtils.showSimpleDialogFragment(getFragmentManager(), title, message);

                } else if (!Validator.EMAIL.validate(newEmail, true)) {
                    String title = getString(R.string.pref_change_email_title);
                    String message = getString(R.string.validator_invalid_email);
                    CommonUtils.showSimpleDialogFragment(getFragmentManager(), title, message);

                } else {
                    // Only the email_address field is sent in the update.
                    HashMap<String, String> map = new HashMap<String, String>() {{
                        put("email_address", newEmail);
                    }};

                    // OK stays disabled while the request runs, which blocks double submission;
                    // each callback re-enables it.
                    view.setEnabled(false);
                    RequestQueue queue = VolleyManager.getInstance(getActivity()).getRequestQueue();
                    mUserRequest = UserRequest.newUpdateRequest(getActivity(), sessionManager.getCurrentUser().getId(),
                            map,
                            new Response.Listener<User>() {
                                @Override
                                public void onResponse(User response) {
                                    // Clearing the field first means a later Cancel or onStop has
                                    // nothing to cancel. The session user is updated before
                                    // dismiss so the app reads the new email right away.
                                    mUserRequest = null;
                                    view.setEnabled(true);

                                    // Update the local user object
                                    sessionManager.getCurrentUser().mEmail = newEmail;
                                    dismiss();
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mUserRequest = null;
                                    view.setEnabled(true);

                                    // Defaults to Volley's own message, which may be null.
                                    String message = error.getLocalizedMessage();
                                    // An HTTP 400 is reported as the address already being in use;
                                    // any other failure keeps the Volley message.
                                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                                        message = getString(R.string.error_email_address_exists);
                                    }

                                    CommonUtils.showSimpleDialogFragment(getFragmentManager(), "Oops", message);
                                }
                            });
                    queue.add(mUserRequest);
                    queue.start();
                }

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending update when the dialog stops, so no callback runs against a stopped
        // fragment.
        if (mUserRequest != null) {
            mUserRequest.cancel();
            mUserRequest = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        boolean handled = false;

        // Only the GO action is consumed; clicking the OK button routes it through the same checks
        // as a tap.
        if (action == EditorInfo.IME_ACTION_GO) {
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            handled = true;
        }

        return handled;
    }
}
