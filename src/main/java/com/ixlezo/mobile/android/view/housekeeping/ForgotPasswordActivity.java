/*
 * Runs a password-reset flow. The activity builds a bare container in code and puts a form
 * fragment in it. The form takes a username or email, checks it locally, and sends a reset request
 * on the shared Volley queue. On success a completion fragment replaces the form, and its button
 * closes the activity. Local validation failures and server errors are shown in alert dialogs, and
 * the form stays in place.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.Validator;
import com.ixlezo.mobile.android.view.ToolbarActivity;

public class ForgotPasswordActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        // The container takes the platform content id, which both the initial add here and the
        // later replace in the form fragment target.
        layout.setId(android.R.id.content);
        setContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // On recreation the fragment manager restores whichever fragment was showing, so the form
        // is added only on a fresh start; without this check a second form would stack over the
        // restored one.
        if (savedInstanceState == null) {
            ForgotPasswordFormFragment fragment = new ForgotPasswordFormFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, null)
                    .commit();
        }
    }

    public static class ForgotPasswordCompleteFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_forgot_password_complete, container, false);

            Button btn = (Button)v.findViewById(R.id.button);
            // The completion step ends the flow by finishing the host activity; the replace that
            // shows this fragment is not put on the back stack, so there is no form to return to.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            return v;
        }
    }

    public static class ForgotPasswordFormFragment extends Fragment implements TextView.OnEditorActionListener
    {

        EditText mUsername;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_forgot_password_form, container, false);

            mUsername = (EditText)v.findViewById(R.id.username);
            mUsername.setOnEditorActionListener(this);

            // Shows the keyboard for the username field 200 ms after the view is created, using
            // the activity that is current when the runnable fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showSoftKeyboard(getActivity(), mUsername);
                }
            }, 200);

            return v;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the send action submits. Returning false in every case leaves the event
            // unconsumed, so the system still applies its default handling.
            if (actionId==EditorInfo.IME_ACTION_SEND) {
                CommonUtils.hideSoftKeyboard(getActivity());
                handleSubmit();
            }

            return false;
        }

        private void handleSubmit()
        {
            String errorMessage = null;
            String username = mUsername.getText().toString();

            // Both checks always run and either may set errorMessage; when both fail, the
            // invalid-username-or-email text replaces the all-fields-required text.
            if (username.length() == 0) {
                errorMessage = getString(R.string.error_all_fields_required);
            }

            // The input passes if either the email validator or the username validator accepts it,
            // so one field serves both kinds of identifier.
            if (!Validator.EMAIL.validate(username, false) && !Validator.USERNAME.validate(username, false)) {
                errorMessage = getString(R.string.error_invalid_username_or_email);
            }

            // A null message means both checks passed, and only then is a network request built;
            // otherwise no request is sent.
            if (errorMessage == null) {
                // The field text is read again here for the request; the callbacks below run
                // later, after the request added to the shared queue completes.
                final UserRequest request = UserRequest.newResetPasswordRequest(getActivity(), mUsername.getText().toString(),
                        new Response.Listener<User>() {
                            @Override
                            public void onResponse(User response) {
                                try {
                                    // The response can arrive after the fragment is detached; a
                                    // null activity skips the transition. The transaction is
                                    // committed even if state has already been saved; any other
                                    // exception is caught and logged.
                                    if (getActivity()!=null) {
                                        ForgotPasswordCompleteFragment fragment = (ForgotPasswordCompleteFragment)Fragment.instantiate(getActivity(), ForgotPasswordCompleteFragment.class.getName());
                                        getFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                                                .replace(android.R.id.content, fragment)
                                                .commitAllowingStateLoss();
                                    }
                                } catch (IllegalStateException|NullPointerException e) {
                                    LogEx.e("reset password request came back after saveInstanceState", e);
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // As on the success path, a fragment whose activity is gone has no
                                // context for a dialog, so the server error is dropped in that
                                // case.
                                if (getActivity()!=null) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(error.getMessage())
                                            .setTitle(getString(R.string.error_message_server_error))
                                            .setPositiveButton(getString(R.string.acknowledgment), null)
                                            .create()
                                            .show();
                                }
                            }
                        });

                VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
            } else {
                // Validation failures use a different title from server errors and leave the
                // entered text untouched for correction.
                new AlertDialog.Builder(getActivity())
                        .setMessage(errorMessage)
                        .setTitle(getString(R.string.error_validation_failed))
                        .setPositiveButton(getString(R.string.acknowledgment), null)
                        .create()
                        .show();
            }
        }

    }

}
