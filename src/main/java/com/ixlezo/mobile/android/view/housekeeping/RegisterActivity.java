/*
 * Runs the account sign-up screen: the activity hosts one retained-by-manager fragment that
 * collects first name, last name, email and password, optionally prefilled from a third-party
 * sign-in passed in the launching intent. The fragment validates the fields, sends a register
 * request through the shared Volley queue, stores the returned user as the session user, then
 * uploads any avatar or postcard picked through a headless image fragment and updates the user
 * with the resulting URLs before finishing with RESULT_OK. Static Facebook, Google and upsell
 * flags set by the activity from intent extras are read by the fragment for validation and
 * analytics. Activity and permission results reach the image fragment through the activity and
 * this fragment.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.ixlezo.mobile.android.model.ThirdParty;
import com.ixlezo.mobile.android.model.ThirdPartyUser;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.ImageUploadRequest;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.RemoteLogging;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.Validator;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class RegisterActivity extends ToolbarActivity {

    /**
     * Intent extra keys read in onCreate; each defaults to false when absent.
     */
    public static final String ARG_IS_FACEBOOK = "is_facebook";
    public static final String ARG_IS_GOOGLE = "is_google";
    public static final String ARG_IS_UPSELL = "is_upsell";

    /**
     * Bundle keys the fragment uses to save and restore the typed fields and the image fragment
     * across recreation.
     */
    private static final String STATE_KEY_FIRST_NAME = "key_firstName";
    private static final String STATE_KEY_LAST_NAME = "key_lastName";
    private static final String STATE_KEY_USERNAME = "key_username";
    private static final String STATE_KEY_EMAIL = "key_email";
    private static final String STATE_KEY_PASSWORD = "key_password";
    private static final String STATE_KEY_DATA_FRAGMENT = "key_dataFragment";
    /**
     * Static, so shared by every instance and outliving the activity; each launch that reads its
     * intent overwrites them, and the nested fragment reads them directly.
     */
    private static boolean mFromFacebook = false;
    private static boolean mFromGoogle = false;
    private static boolean mUpsell = false;

    private RegisterFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An IllegalArgumentException anywhere in setup is logged and the activity finishes
        // instead of showing a half-built screen.
        try {
            // Assign FrameLayout as contentView
            FrameLayout layout = new FrameLayout(this);
            setContentView(layout);

            Intent intent = getIntent();
            if (intent != null) {
                try {
                    mFromFacebook = intent.getBooleanExtra(ARG_IS_FACEBOOK, false);
                    mFromGoogle = intent.getBooleanExtra(ARG_IS_GOOGLE, false);
                    mUpsell = intent.getBooleanExtra(ARG_IS_UPSELL, false);
                } catch(OutOfMemoryError error) {
                    com.crashlytics.android.Crashlytics.logException(error);
                }
            }

            // After recreation the fragment manager restores the fragment into the content
            // container, so it is looked up first and a new one is added only when none exists,
            // avoiding two stacked forms.
            mFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (mFragment == null) {
                mFragment = new RegisterFragment();
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
            }

        } catch (IllegalArgumentException ex) {
            LogEx.e("couldn't start register activity", ex);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment, which passes them on to mImageFragment when it
        // exists.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array counts as a denial.
        switch (requestCode) {
            case EditProfileChooseImageFragment.REQUEST_CODE_STORAGE_PERMISSION:
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    CommonUtils.hideSoftKeyboard(this);
                    String message = getString(R.string.snackbar_storage_permission);
                    PermissionUtils.showPermissionDeniedSnackbar(findViewById(android.R.id.content), message);
                }
                break;
        }
    }

    public static class RegisterFragment extends android.support.v4.app.Fragment implements TextView.OnEditorActionListener,
            EditProfileChooseImageFragment.Listener {

        /**
         * Headless helper that holds the picked avatar and postcard; created or restored in
         * onCreate and used by clicks, result forwarding and getImagesToUpload.
         */
        EditProfileChooseImageFragment mImageFragment;
        /**
         * Set in onCreateOptionsMenu; disabled while a register request is in flight and required
         * non-null by finishActivity.
         */
        MenuItem mSaveMenuItem;
        private TextView mTerms;
        private EditText mFirstName;
        private EditText mLastName;
        private EditText mEmail;
        EditText mPassword;
        private SmartImageView mUserAvatar;
        private SmartImageView mUserPostcard;

        private ImageUploadRequest mImageUploadRequest;

        /**
         * Non-null only when the launching intent carried a third-party user; then a password is
         * not required and the third-party id, token and avatar URL are sent with the register
         * request.
         */
        private ThirdPartyUser mThirdPartyUser;

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = false;
            // Done submits the whole form; Next only validates the field being left, and returning
            // false for it lets the default focus move to the next field still happen.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitUser();
                handled = true;
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                try {
                    // Stays empty when the view is none of the four fields, so no error is set.
                    String message = "";
                    String text = view.getText().toString().trim();
                    try {
                        if (view == mPassword) {
                            message = Validator.PASSWORD.getMessage(getActivity(), text, true, true);
                        } else if (view == mFirstName) {
                            message = Validator.FIRST_NAME.getMessage(getActivity(), text, true, true);
                        } else if (view == mLastName) {
                            message = Validator.LAST_NAME.getMessage(getActivity(), text, true, true);
                        } else if (view == mEmail) {
                            message = Validator.EMAIL.getMessage(getActivity(), text, true, true);

                            // Facebook did not share an email address, so another one is needed
                            if (mThirdPartyUser != null && mFromFacebook && StringUtils.isEmpty(mThirdPartyUser.mEmail)) {
                                message = getString(R.string.error_facebook_email_blocked);
                            }
                        }
                    } catch (NullPointerException e) {
                        LogEx.e("regex parsing failed", e);
                    }

                    if (message.length() > 0) {
                        view.setError(message);
                    }
                } catch (PatternSyntaxException pse) {
                    RemoteLogging.logThrowable("Regex pattern crash on validator", pse);
                }
            }
            return handled;
        }

        private void submitUser() {

            // validateUser returns null when every check passes, otherwise the first failing
            // message, which is shown in an alert and nothing is sent.
            String message = validateUser();
            if (message == null) {
                if (!mFromFacebook && !mFromGoogle) {
                    AnalyticsManager.trackEvent(getContext(), "login", "create-account-email-submit");
                }

                // Disabling save blocks a second submit while the request runs; the error listener
                // turns it back on, and on success finishActivity does.
                if (mSaveMenuItem != null) {
                    mSaveMenuItem.setEnabled(false);
                }

                // These stay null for a plain email sign-up, so the request carries no third-party
                // data.
                ThirdParty thirdParty  = null;
                String thirdPartyToken = null;
                String thirdPartyAvatarUrl = null;
                String thirdPartyId = null;
                if (mThirdPartyUser != null) {
                    thirdParty = mThirdPartyUser.mThirdParty;
                    thirdPartyToken = mThirdPartyUser.mToken;
                    thirdPartyId = mThirdPartyUser.mId;
                    thirdPartyAvatarUrl= mThirdPartyUser.mAvatarUrl;
                }
                // The username argument is always an empty string here.
                UserRequest request = UserRequest.newRegisterRequest(getActivity(), "", mPassword.getText().toString(),
                        mFirstName.getText().toString(), mLastName.getText().toString(),
                        mEmail.getText().toString(), thirdParty,
                        thirdPartyId, thirdPartyToken, thirdPartyAvatarUrl,
                        new Response.Listener<User>() {

                            @Override
                            public void onResponse(User response) {
                                onUserRegistered(response);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                FragmentActivity activity = getActivity();
                                // The dialog is skipped when the fragment is detached, since there
                                // is no activity to host it.
                                if (activity != null && error != null) {
                                    VolleyErrorDialog.showErrorDialog(activity, error);
                                }

                                if (mSaveMenuItem != null) {
                                    mSaveMenuItem.setEnabled(true);
                                }
                            }
                        });
                // The request is only queued; onUserRegistered or the error listener runs later on
                // the response.
                VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                AlertDialog dialog = builder.setMessage(message)
                        .setTitle(getString(R.string.error_validation_failed))
                        .setPositiveButton(getString(R.string.acknowledgment), null).create();
                dialog.show();
            }
        }

        private String validateUser() {
            String message = null;

            // Validate the text fields
            if(mEmail.getText().length() == 0 && mFromFacebook) {
                message = getString(R.string.error_facebook_email_blocked);
            } else if (mFirstName.getText().length() == 0 || mLastName.getText().length() == 0
                    || mEmail.getText().length() == 0 || (mPassword.getText().length() == 0 && mThirdPartyUser == null)) {
                message = getString(R.string.error_all_fields_required);
            } else {
                message = Validator.FIRST_NAME.getMessage(getActivity(), mFirstName.getText(), true, true);
                if (TextUtils.isEmpty(message)) {
                    message = Validator.LAST_NAME.getMessage(getActivity(), mLastName.getText(), true, true);
                    if (TextUtils.isEmpty(message)) {
                        message = Validator.EMAIL.getMessage(getActivity(), mEmail.getText(), true, true);
                        if (TextUtils.isEmpty(message)) {
                            message = Validator.PASSWORD.getMessage(getActivity(), mPassword.getText(), true, true);
                            if (TextUtils.isEmpty(message)) {

                                if (mEmail.getText().toString().contains("+")) {
                                    message = getString(R.string.error_email_address_has_plus);
                                } else {
                                    // Resetting to null matters because the validators may return
                                    // an empty string, and submitUser treats only null as success.
                                    message = null;
                                }
                            }
                        }
                    }
                }
            }

            return message;
        }

        /**
         * Runs on a successful register response; every path ends in finishActivity, either with
         * the registered user or with the user returned by the image update.
         */
        final void onUserRegistered(final User user) {

            // store the user so the rest of requests can use it.
            // in case we need to change things and create the user we need the session to be created

            SessionManager.getInstance(getActivity()).setCurrentUser(user);

            // Need to check if there are images to upload.
            // If there are, upload them, then update the user with the image urls.
            // If not, just finish.
            final HashMap<String, Bitmap> images = getImagesToUpload();
            // Zero entries means no avatar bitmap and no postcard were picked, so the screen
            // finishes without any upload.
            boolean noImages = images.size() == 0;
            if (noImages) {
                finishActivity(user);
            } else if (!noImages) {
                mImageUploadRequest = ImageUploadRequest.newUploadRequestUser(getActivity(), images, new Response.Listener<ImageUpload[]>() {

                    @Override
                    public void onResponse(ImageUpload[] response) {

                        // Each upload's key maps to its image URL, and that map is sent as the
                        // fields of a user update request.
                        Map<String, String> parameters = new HashMap<>();
                        for (ImageUpload upload : response) {
                            parameters.put(upload.mKey, upload.mImageUrl);
                        }

                        UserRequest request = UserRequest.newUpdateRequest(getActivity(), user.getId(),
                                parameters, new Response.Listener<User>() {

                            @Override
                            public void onResponse(User response) {
                                finishActivity(response);
                            }
                        }, new Response.ErrorListener() {

                            // A failed update still finishes with the user from registration, but
                            // only when the activity is alive.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // even if updating the user with the image urls fails,
                                // still finish
                                if (getActivity() != null && !getActivity().isDestroyed()) {
                                    finishActivity(user);
                                }
                            }
                        });
                        VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On upload failure a dialog reports the problem and the screen still
                        // finishes with the registered user; nothing happens if the activity is
                        // gone or destroyed.
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            CommonUtils.showSimpleDialogFragment(getFragmentManager(),
                                    getString(R.string.oops), getString(R.string.error_message_upload_images_register));
                            finishActivity(user);
                        }
                    }
                });

                VolleyManager.getInstance(getActivity()).getRequestQueue().add(mImageUploadRequest);
            }
        }

        /**
         * Returns an empty map when there is no image fragment or nothing was picked, which makes
         * onUserRegistered finish right away.
         */
        private HashMap<String, Bitmap> getImagesToUpload() {

            HashMap<String, Bitmap> imagesToUpload = new HashMap<>();

            if (mImageFragment != null) {
                // Only a picked bitmap is uploaded; an avatar that is just a URL, such as a
                // third-party one, is not sent here.
                if (mImageFragment.getAvatar().bitmap != null) {
                    imagesToUpload.put("avatar_url", mImageFragment.getAvatar().bitmap);
                }

                if (mImageFragment.getSelectedPostcard() != null) {
                    imagesToUpload.put("postcard_url", mImageFragment.getSelectedPostcard());
                }
            }

            return imagesToUpload;
        }

        /**
         * Does nothing when the fragment is detached or the options menu has not been created yet;
         * otherwise sets RESULT_OK and closes the activity. The user argument is not read.
         */
        final void finishActivity(User response) {
            if (getActivity() != null && mSaveMenuItem != null) {
                getActivity().setResult(Activity.RESULT_OK);
                mSaveMenuItem.setEnabled(true);
                getActivity().finish();
            }
        }

        /**
         * Called by the image fragment after a pick; a local bitmap wins over a URL, and with
         * neither the default avatar is shown.
         */
        @Override
        public void onUpdateUserAvatar() {

            if (mImageFragment.getAvatar().bitmap != null) {
                Bitmap bitmap = mImageFragment.getAvatar().bitmap;
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                // A radius equal to the larger side exceeds half of either side, so the corners
                // round fully; for a 200x100 bitmap the radius is 200.
                drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()));
                mUserAvatar.setImageDrawable(drawable);
            } else if (mImageFragment.getAvatar().url != null) {
                mUserAvatar.setImageUrl(mImageFragment.getAvatar().url, new String[]{"circle"});
            } else {
                mUserAvatar.setImageResource(R.drawable.default_user_avatar);
            }
        }

        @Override
        public void onUpdateUserPostcard() {
            if (mImageFragment.getSelectedPostcard() == null) {
                mUserPostcard.setImageResource(R.drawable.default_user_postcard);
            } else {
                mUserPostcard.setImageBitmap(mImageFragment.getSelectedPostcard());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results arrive here from the activity's onActivityResult and go on to the image
            // fragment, which handles the picker results.
            super.onActivityResult(requestCode, resultCode, data);

            if (mImageFragment != null) {
                mImageFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            // On recreation, the image fragment is looked up from saved state before a new one is
            // created. This keeps only one instance.
            if (savedInstanceState != null) {
                mImageFragment = (EditProfileChooseImageFragment) getFragmentManager().getFragment(
                        savedInstanceState, STATE_KEY_DATA_FRAGMENT);
                if (mImageFragment != null) {
                    mImageFragment.setListener(this);
                }
            }

            // A new image fragment gets this fragment as its listener, so picks trigger
            // onUpdateUserAvatar and onUpdateUserPostcard.
            if (mImageFragment == null) {
                mImageFragment = EditProfileChooseImageFragment.newInstance();
                mImageFragment.setListener(this);
                // The image fragment is added without a container, so it has no view in this
                // layout and only holds picks and handles picker results.
                getFragmentManager().beginTransaction().add(mImageFragment, mImageFragment.getTag()).commit();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout supplies the avatar, postcard, four text fields, the show-password
            // checkbox and the terms text looked up in onViewCreated.
            return inflater.inflate(R.layout.activity_register, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mUserAvatar = (SmartImageView) view.findViewById(R.id.user_avatar);
            mUserPostcard = (SmartImageView) view.findViewById(R.id.user_postcard);
            mFirstName = (EditText) view.findViewById(R.id.register_first_name);
            mFirstName.setOnEditorActionListener(this);
            mLastName = (EditText) view.findViewById(R.id.register_last_name);
            mLastName.setOnEditorActionListener(this);
            mEmail = (EditText) view.findViewById(R.id.register_email);
            mEmail.setOnEditorActionListener(this);
            mPassword = (EditText) view.findViewById(R.id.register_password);
            mPassword.setOnEditorActionListener(this);
            // Toggling the checkbox swaps the password field's input type; each call replaces the
            // whole type rather than adding flags.
            CheckBox mShowPassword = (CheckBox)view.findViewById(R.id.checkbox_show_password);
            mShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });
            mTerms = (TextView) view.findViewById(R.id.terms_and_conditions);
            // The terms string is parsed as HTML and LinkMovementMethod makes its links tappable.
            mTerms.setText(Html.fromHtml(getString(R.string.register_terms_and_conditions)));
            mTerms.setMovementMethod(LinkMovementMethod.getInstance());

            // Prefill copies only the non-null third-party fields, so missing values leave the
            // fields empty for the user to type.
            if (getActivity().getIntent().hasExtra(IntentUtils.EXTRA_THIRD_PARTY_USER)) {
                mThirdPartyUser = IntentUtils.getThirdPartyUser(getActivity().getIntent());
                if (mThirdPartyUser != null) {
                    if (mThirdPartyUser.mFirstName != null) {
                        mFirstName.setText(mThirdPartyUser.mFirstName);
                    }
                    if (mThirdPartyUser.mLastName!= null) {
                        mLastName.setText(mThirdPartyUser.mLastName);
                    }
                    if (mThirdPartyUser.mEmail != null) {
                        mEmail.setText(mThirdPartyUser.mEmail);
                    }

                    if (mThirdPartyUser.mAvatarUrl != null) {
                        mUserAvatar.setImageUrl(mThirdPartyUser.mAvatarUrl, new String[]{"circle"});
                    }
                }
            }

            // Taps are handed to the image fragment, which reports picks back through
            // onUpdateUserAvatar and onUpdateUserPostcard.
            mUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageFragment != null) {
                        mImageFragment.onSelectAvatar();
                    }
                }
            });

            mUserPostcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageFragment != null) {
                        mImageFragment.onSelectCoverPhoto();
                    }
                }
            });
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            // Runs after onViewCreated, so after recreation the saved typed text replaces any
            // third-party prefill.
            if (savedInstanceState != null) {
                mFirstName.setText(savedInstanceState.getString(STATE_KEY_FIRST_NAME));
                mLastName.setText(savedInstanceState.getString(STATE_KEY_LAST_NAME));
                mEmail.setText(savedInstanceState.getString(STATE_KEY_EMAIL));
                mPassword.setText(savedInstanceState.getString(STATE_KEY_PASSWORD));
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putString(STATE_KEY_FIRST_NAME, mFirstName.getText().toString());
            outState.putString(STATE_KEY_LAST_NAME, mLastName.getText().toString());
            outState.putString(STATE_KEY_EMAIL, mEmail.getText().toString());
            outState.putString(STATE_KEY_PASSWORD, mPassword.getText().toString());
            // The image fragment is stored only while it is added, since the fragment manager can
            // save a reference only to a fragment it holds; onCreate reads it back under the same
            // key.
            if (mImageFragment != null && mImageFragment.isAdded()) {
                getFragmentManager().putFragment(outState, STATE_KEY_DATA_FRAGMENT, mImageFragment);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.user_preferences, menu);
            // Keeps the save item so submitUser and finishActivity can enable or disable it.
            mSaveMenuItem = menu.findItem(R.id.action_save);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.action_save:

                    // Facebook is tested first, so if both third-party flags are set the event
                    // value is 2; Google gives 3 and email sign-up gives 1.
                    if (mFromFacebook) {
                        reportAnalyticsRegisterSubmits(2);
                    } else if (mFromGoogle) {
                        reportAnalyticsRegisterSubmits(3);
                    } else {
                        reportAnalyticsRegisterSubmits(1);
                    }

                    submitUser();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
            return handled;
        }

        /**
         * Runs before registration, so there is usually no session user yet and the username sent
         * is an empty string; the label is "upsell" when the upsell flag is set, otherwise
         * "registration".
         */
        private void reportAnalyticsRegisterSubmits(int value) {

            final User user = SessionManager.getInstance(getActivity()).getCurrentUser();
            final String username = user != null ? user.mUsername : "";
            final String type = mUpsell ? "upsell" : "registration";

            AnalyticsManager.trackEvent(getActivity(), "reg", "reg-userdetails-submit", username, value, type);
        }
    }
}
