/*
 * A dialog for changing the signed-in user's password. It has fields for the old password, the new
 * password and a repeat of the new one, plus a checkbox that reveals all three. OK checks, in
 * order, that the old password is non-empty, that the new one passes validation, and that both new
 * entries match. Only then does it send a change request through Volley. On success it shows a
 * toast, reports RESULT_OK to the target fragment while the activity is still alive, and closes.
 * Any error is reported as a wrong old password. As in the email dialog, the OK handler is
 * replaced in onStart, and mUserRequest tracks the pending request so Cancel and onStop can cancel
 * it.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.Validator;

public class ChangePasswordDialogFragment extends DialogFragment
        implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {
    public static final String FRAGMENT_TAG = ChangePasswordDialogFragment.class.getName();

    EditText mOldPasswordEditText;
    EditText mNewPasswordEditText;
    EditText mRepeatNewPasswordEditText;
    UserRequest mUserRequest;

    /**
     * One transformation instance is shared by all three fields; setting null instead shows the
     * text in plain form.
     */
    private final TransformationMethod mPasswordTransformationMethod = new PasswordTransformationMethod();

    /**
     * The target fragment and request code are what a successful change reports back through
     * onActivityResult.
     */
    public static ChangePasswordDialogFragment newInstance(Fragment targetFragment, int requestCode) {
        ChangePasswordDialogFragment fragment = new ChangePasswordDialogFragment();
        fragment.setTargetFragment(targetFragment, requestCode);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.dialog_fragment_change_password, null);

        mOldPasswordEditText = (EditText) view.findViewById(R.id.edittext_oldpassword);
        mOldPasswordEditText.setOnEditorActionListener(this);

        mNewPasswordEditText = (EditText) view.findViewById(R.id.edittext_newpassword);
        mNewPasswordEditText.setOnEditorActionListener(this);

        mRepeatNewPasswordEditText = (EditText) view.findViewById(R.id.edittext_newpassword_confirm);
        mRepeatNewPasswordEditText.setOnEditorActionListener(this);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_show_password);
        checkBox.setOnCheckedChangeListener(this);

        // The OK button gets a null listener here so that onStart can attach a handler that does
        // not close the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_change_password_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Aborts an in-flight change so its callbacks do not act on a cancelled
                        // dialog.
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
        // Valid only after super.onStart has shown the dialog; before that the button does not
        // exist.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String oldPassword = mOldPasswordEditText.getText().toString();
                // The old password is not trimmed; only a completely empty field is rejected, so a
                // single space passes this check.
                if (oldPassword.length() == 0) {
                    String title = getString(R.string.pref_change_password_title);
                    String message = getString(R.string.validator_missing_your_password);
                    CommonUtils.showSimpleDialogFragment(getFragmentManager(), title, message);
                    return;
                }

                String newPassword = mNewPasswordEditText.getText().toString();
                String newPasswordConfirm = mRepeatNewPasswordEditText.getText().toString();
                // The empty case is tested first, then the validator; 6 and 25 are passed as
                // format arguments for the message.
                if (newPassword.length() == 0 || !Validator.PASSWORD.validate(newPassword, true)) {
                    String title = getString(R.string.pref_change_password_title);
                    String message = getString(R.string.validator_invalid_password, 6, 25);
                    CommonUtils.showSimpleDialogFragment(getFragmentManager(), title, message);
                    return;
                }

                // The comparison is exact and case-sensitive, with no trimming, so "abc123" and
                // "abc123 " do not match.
                if (!newPassword.equals(newPasswordConfirm)) {
                    String title = getString(R.string.pref_change_password_title);
                    String message = getString(R.string.validator_passwords_do_not_match);
                    CommonUtils.showSimpleDialogFragment(getFragmentManager(), title, message);
                    return;
                }

                // OK stays disabled while the request is pending and is re-enabled by whichever
                // callback runs.
                view.setEnabled(false);
                mUserRequest = UserRequest.newChangePasswordRequest(getActivity(), oldPassword, newPassword,
                        new Response.Listener<User>() {
                            @Override
                            public void onResponse(User response) {
                                mUserRequest = null;
                                view.setEnabled(true);

                                // The toast and result callback are skipped if the activity is
                                // gone, but dismiss is still called either way.
                                if (getActivity() != null && !getActivity().isDestroyed() &&
                                        !getActivity().isFinishing()) {
                                    Toast.makeText(getContext(), R.string.password_changed, Toast.LENGTH_LONG).show();
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                                }

                                dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mUserRequest = null;
                                view.setEnabled(true);

                                // The error's status and content are not inspected; every failure
                                // shows the wrong-old-password message.
                                String message = getString(R.string.error_old_password_wrong);

                                CommonUtils.showSimpleDialogFragment(getFragmentManager(), "Oops", message);
                            }
                        });

                // The request is only enqueued here; this dialog does not call start on the queue.
                RequestQueue queue = VolleyManager.getInstance(getActivity()).getRequestQueue();
                queue.add(mUserRequest);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending change when the dialog stops, so its callbacks do not run
        // afterwards.
        if (mUserRequest != null) {
            mUserRequest.cancel();
            mUserRequest = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        boolean handled = false;

        // GO from any of the three fields clicks OK, running the full validation chain; other
        // actions pass through unhandled.
        if (action == EditorInfo.IME_ACTION_GO) {
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            handled = true;
        }

        return handled;
    }

    /**
     * Toggle password visibility by replacing the transformation method.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows plain text and unchecked masks it.
        mOldPasswordEditText.setTransformationMethod((isChecked) ? null : mPasswordTransformationMethod);
        mNewPasswordEditText.setTransformationMethod((isChecked) ? null : mPasswordTransformationMethod);
        // The reversed condition has the same effect as the two lines above.
        mRepeatNewPasswordEditText.setTransformationMethod((!isChecked) ? mPasswordTransformationMethod : null);
    }
}
